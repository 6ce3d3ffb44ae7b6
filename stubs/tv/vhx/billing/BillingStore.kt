// Stand-in for the app store's billing, which can't be had here. It lists the brand's two plans
// and answers unpaid, completing no purchase; only a test's own call gives it one.
package tv.vhx.billing

import tv.vhx.util.Branded

object BillingStore {

    private var purchase: Receipt? = null

    fun queryProducts(): List<BillingProduct> = listOf(
        BillingProduct(Branded.monthlySubscriptionId, "Monthly", "$4.99", isYearly = false),
        BillingProduct(Branded.yearlySubscriptionId, "Yearly", "$49.99", isYearly = true, savingsPercent = 16)
    )

    fun queryPurchase(): Receipt? = purchase

    var lastPurchaseRequest: String? = null
        private set

    fun launchPurchase(sku: String) {
        lastPurchaseRequest = sku
    }

    fun givePurchaseForTest(receipt: Receipt?) {
        purchase = receipt
    }
}
