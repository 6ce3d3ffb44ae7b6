package tv.vhx.billing

data class BillingProduct(val id: String, val title: String, val price: String, val isYearly: Boolean, val savingsPercent: Int = 0)

data class Receipt(val token: String, val sku: String, val isSubscription: Boolean)
