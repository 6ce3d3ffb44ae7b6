// Stand-in for the app store's billing service, which can't be had here. It lists the brand's two
// plans and answers unpaid: it holds no purchase and completes none of the purchases asked of it.
// Only a test's own call to givePurchaseForTest puts a purchase on it.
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
