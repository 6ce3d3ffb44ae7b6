package tv.vhx.ui.access

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.api.client.remote.AccessApiClient
import tv.vhx.billing.BillingViewModel
import tv.vhx.ui.subscription.stepviews.PlansStepFragment
import tv.vhx.ui.subscription.stepviews.StepFragment
import java.io.IOException
import java.io.Serializable

class GateFragment : Fragment(R.layout.gate_fragment) {

    data class BuyInfo(val productId: Long, val sku: String) : Serializable

    private val authViewModel: AuthViewModel by viewModels()

    private val billingViewModel: BillingViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.gate_sign_out_button).apply { setOnClickListener(GateSignOutClickListener(this, 1000, this@GateFragment)) }
        childFragmentManager.setFragmentResultListener(StepFragment.STEP_EVENT, viewLifecycleOwner) { _, bundle -> onStepEvent(bundle) }
        if (savedInstanceState == null) {
            showPlans()
        }
    }

    private fun onStepEvent(bundle: Bundle) {
        val receipt = VHXApplication.preferences.unsentReceiptData
        when (bundle.getString(StepFragment.EVENT)) {
            "GateFragment.signInRequested" -> showStep(SsoStepFragment.newInstance(launchImmediately = true))
            "SubscriptionGateFragment.accountRequired" -> showStep(SsoStepFragment.newInstance(launchImmediately = false))
            "AuthGateFragment.oauthTokenReceived" -> authViewModel.ssoDataLiveData.value?.authCode?.let { code ->
                // The code is used once; a later SSO step must not sign in with it again.
                authViewModel.ssoDataLiveData.value = SsoData(null)
                runAccountCall { authViewModel.signCustomerIn(AccessApiClient.signInWithSsoCode(code)) }
            }
            "GateFragment.skuPurchaseRequested" -> (bundle.getSerializable("SubscriptionGateFragment.buyInfo") as? BuyInfo)?.let { billingViewModel.purchase(it.sku) }
            "GateFragment.associationRequested" -> receipt?.let {
                runAccountCall {
                    AccessApiClient.associateReceipt(it)
                    finishRestore()
                }
            }
            "GateFragment.restoreRequested" -> runAccountCall { finishRestore() }
        }
    }

    private fun finishRestore() = VHXApplication.preferences.run {
        unsentReceiptData = null
        hasSubscribed = true
    }

    // Afterwards the plans start over, showing the new account state.
    private fun runAccountCall(call: suspend () -> Unit) {
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                call()
            } catch (e: IOException) {
                AnalyticsClient.sentry.logException(e)
            }
            showPlans()
        }
    }

    private fun showStep(step: Fragment) {
        childFragmentManager.beginTransaction().replace(R.id.gate_step_container, step).addToBackStack(null).commit()
    }

    private fun showPlans() {
        childFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        childFragmentManager.beginTransaction().replace(R.id.gate_step_container, PlansStepFragment()).commit()
        view?.findViewById<View>(R.id.gate_sign_out_button)?.isVisible = VHXApplication.preferences.isLoggedIn
    }

    internal fun onSignOutRequested() {
        authViewModel.signOut()
        showPlans()
    }
}
