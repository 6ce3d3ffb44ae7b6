/*
 * Base for gate steps that restore a store purchase. verifyPurchase saves the billing receipt as
 * unsent, asks the access API for its customer, publishes the answer and passes the outcome to the
 * subclass hooks. Both view models come from the parent fragment, so sibling steps share them.
 */
package tv.vhx.ui.access

import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.api.client.remote.AccessApiClient
import tv.vhx.api.models.subscription.CustomerWithOAuth
import tv.vhx.billing.BillingViewModel
import tv.vhx.dialog.showRestoreMessage
import tv.vhx.ui.subscription.stepviews.StepFragment
import java.io.IOException

abstract class RestoreStepFragment : StepFragment() {

    protected val authViewModel: AuthViewModel by viewModels(ownerProducer = { requireParentFragment() })

    protected val billingViewModel: BillingViewModel by viewModels(ownerProducer = { requireParentFragment() })

    fun verifyPurchase(scope: CoroutineScope) {
        scope.launch {
            val receipt = billingViewModel.queryPurchase() ?: return@launch onNoReceiptFound()
            // Saved before the lookup, so it stays stored when the call fails or finds no
            // customer.
            VHXApplication.preferences.unsentReceiptData = receipt
            try {
                val customer = AccessApiClient.customerForReceipt(receipt)
                // Set even to null, so observers also learn that the receipt has no customer.
                AccessApiClient.customerLiveData.value = customer
                customer?.let { onCustomerAssociatedFound(it) } ?: onNoCustomerAssociatedFound()
            } catch (e: IOException) {
                AnalyticsClient.sentry.logException(e)
                showRestoreMessage(getString(R.string.subscription_restore_button), getString(R.string.general_network_error_text)) {}
            }
        }
    }

    open fun onNoReceiptFound() {
        showRestoreMessage(getString(R.string.subscription_restore_button), getString(R.string.subscription_restore_no_purchase_text)) {}
    }

    abstract fun onNoCustomerAssociatedFound()

    abstract fun onCustomerAssociatedFound(customer: CustomerWithOAuth)

    /**
     * Does nothing once the fragment is detached.
     */
    protected suspend fun collectSubscriptions(fragment: Fragment, viewModel: BillingViewModel) {
        if (fragment.isAdded) {
            viewModel.loadSubscriptions()
        }
    }
}
