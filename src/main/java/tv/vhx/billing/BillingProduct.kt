package tv.vhx.billing

/**
 * A plan as the store lists it. savingsPercent is what the plan saves against paying monthly.
 */
data class BillingProduct(val id: String, val title: String, val price: String, val isYearly: Boolean, val savingsPercent: Int = 0)

/**
 * A purchase on the store; isSubscription tells a plan from a single purchase.
 */
data class Receipt(val token: String, val sku: String, val isSubscription: Boolean)
