/*
 * Tests the subscription gate on a phone: the plans step, starting a purchase, restoring a receipt
 * with or without a known customer, SSO sign-in and sign-out. BillingStore keeps its purchase
 * across tests, so each test first clears it. ApiServer answers the receipt and SSO lookups from
 * its catalog.
 */
package tv.vhx.ui.access

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.text.Spanned
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import io.sentry.Sentry
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import tv.vhx.*
import tv.vhx.billing.BillingStore
import tv.vhx.billing.Receipt
import tv.vhx.ui.subscription.stepviews.PlansStepFragment
import tv.vhx.ui.subscription.utils.IconDescriptionButton

class GateTest : AppTest() {

    private val preferences get() = VHXApplication.preferences

    @Before
    fun noPurchase() = BillingStore.givePurchaseForTest(null)

    private fun showPlans() {
        launch(tv = false)
        waitUntil { shown(R.id.subscription_plans_yearly_button) }
    }

    private fun step() = home().childFragmentManager.findFragmentById(R.id.gate_step_container)

    private fun pressMonthlyAndConfirm(receipt: String): String {
        BillingStore.givePurchaseForTest(Receipt(receipt, "tv.vhx.monthly", true))
        showPlans()
        click(R.id.subscription_plans_monthly_button)
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        return dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
    }

    // Also the start as a phone: the gate shows the plans step.
    @Test
    fun plansForANewUser() {
        showPlans()
        screenshot("phone")
        assertTrue(step() is PlansStepFragment && !shown(R.id.tv_menu))
        // The title combines BillingStore's Monthly name with its $4.99 price.
        assertEquals("Monthly · $4.99", find<IconDescriptionButton>(R.id.subscription_plans_monthly_button).title)
        val terms = find<TextView>(R.id.start_terms).text as Spanned
        assertEquals(listOf("https://example.com/terms", "https://example.com/privacy"), terms.getSpans(0, terms.length, URLSpan::class.java).map { it.url })
        assertTrue(find<TextView>(R.id.subscription_plans_terms_button).text.startsWith("Demo TV renews"))
        // The order is free account, sign in, restore, then the already-subscribed label; a new
        // user sees only the first two.
        assertEquals(listOf(true, true, false, false), listOf(R.id.subscription_plans_free_account_button, R.id.subscription_plans_sign_in, R.id.subscription_plans_restore_button, R.id.subscription_plans_already_subscribed_label).map(::shown))
    }

    @Test
    fun aPlanPressedWithNoPurchaseRequestsIt() {
        showPlans()
        click(R.id.subscription_plans_yearly_button)
        // With no purchase, pressing a plan is expected to start one, which BillingStore records
        // as lastPurchaseRequest.
        waitUntil { BillingStore.lastPurchaseRequest == "tv.vhx.yearly" }
    }

    @Test
    fun restoreSignsTheKnownCustomerIn() {
        // ApiServer finds the customer whose receipts hold this token, so the restore signs that
        // customer in.
        assertTrue(pressMonthlyAndConfirm("receipt-ana").startsWith("This purchase belongs to a Demo TV account"))
        waitUntil { shown(R.id.subscription_plans_restore_button) }
        // The unsent receipt is expected to be cleared once a customer is found.
        assertTrue(preferences.userId == "101" && preferences.unsentReceiptData == null && shown(R.id.gate_sign_out_button))
    }

    @Test
    fun aPurchaseWithNoCustomerAsksForAnAccount() {
        assertEquals("Your subscription needs an account. Create one.", pressMonthlyAndConfirm("receipt-new"))
        // No customer has this receipt, so the receipt verifyPurchase saved stays unsent and the
        // gate is expected on the SSO step.
        assertTrue(step() is SsoStepFragment && preferences.unsentReceiptData!!.token == "receipt-new")
    }

    private fun ssoResult(data: (AuthorizationRequest) -> Intent) {
        click(R.id.subscription_plans_sign_in)
        idle()
        val launched = shadowOf(activity).nextStartedActivityForResult
        // AppAuth stores the request as JSON under the authRequest extra of the started intent.
        val request = AuthorizationRequest.jsonDeserialize(launched.intent.getStringExtra("authRequest")!!)
        // The sign-in button asks for login, which matches SsoManager's prompt when isSignUp is
        // false.
        assertEquals("login", request.prompt)
        // Feeds the given data back as if the SSO activity had returned OK.
        shadowOf(activity).receiveResult(launched.intent, Activity.RESULT_OK, data(request))
    }

    @Test
    fun ssoWithACodeSignsInAndWithoutGoesBack() {
        showPlans()
        // An empty result has no code, so the gate is expected back on plans and signed out.
        ssoResult { Intent() }
        waitUntil { step() is PlansStepFragment && !preferences.isLoggedIn }

        // ApiServer signs in the customer whose sso_code matches this code.
        ssoResult { AuthorizationResponse.Builder(it).setAuthorizationCode("code-ana").build().toIntent() }
        waitUntil { preferences.userEmail == "ana@example.com" && shown(R.id.gate_sign_out_button) }
    }

    @Test
    fun signOut() {
        preferences.oauthToken = "token-ana"
        showPlans()
        assertFalse(shown(R.id.subscription_plans_sign_in))
        click(R.id.gate_sign_out_button)
        waitUntil { shown(R.id.subscription_plans_sign_in) }
        assertFalse(preferences.isLoggedIn || shown(R.id.gate_sign_out_button))
        // After sign-out, Sentry's user is the anonymous device id again.
        Sentry.configureScope { assertEquals("anonymous-${preferences.randomDeviceId}", it.user!!.id) }
    }
}
