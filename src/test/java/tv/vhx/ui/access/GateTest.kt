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
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import tv.vhx.AppTest
import tv.vhx.R
import tv.vhx.VHXApplication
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
        waitUntil { find<View>(R.id.subscription_plans_yearly_button).isShown }
    }

    private fun step() = activity.supportFragmentManager.findFragmentById(R.id.home_container)!!.childFragmentManager.findFragmentById(R.id.gate_step_container)

    private fun pressMonthlyAndConfirm(receipt: String): String {
        BillingStore.givePurchaseForTest(Receipt(receipt, "tv.vhx.monthly", true))
        showPlans()
        find<View>(R.id.subscription_plans_monthly_button).performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        return dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
    }

    @Test
    fun plansForANewUser() {
        showPlans()
        assertEquals("Monthly · $4.99", find<IconDescriptionButton>(R.id.subscription_plans_monthly_button).title)
        assertEquals(listOf("Terms of Service", "Privacy Policy"), find<TextView>(R.id.start_terms).text.let { text ->
            (text as Spanned).getSpans(0, text.length, URLSpan::class.java).map { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) }
        })
        assertTrue(find<TextView>(R.id.subscription_plans_terms_button).text.startsWith("VHX renews"))
        assertTrue(find<View>(R.id.subscription_plans_sign_in).isShown)
        assertFalse(find<View>(R.id.subscription_plans_restore_button).isShown || find<View>(R.id.subscription_plans_already_subscribed_label).isShown)
    }

    @Test
    fun aPlanPressedWithNoPurchaseRequestsIt() {
        showPlans()
        find<View>(R.id.subscription_plans_yearly_button).performClick()
        waitUntil { BillingStore.lastPurchaseRequest == "tv.vhx.yearly" }
    }

    @Test
    fun restoreSignsTheKnownCustomerIn() {
        assertTrue(pressMonthlyAndConfirm("receipt-ana").startsWith("This purchase belongs to a VHX account"))
        waitUntil { find<View>(R.id.subscription_plans_restore_button)?.isShown == true }
        assertEquals("101", preferences.userId)
        assertTrue(preferences.unsentReceiptData == null && find<View>(R.id.gate_sign_out_button).isShown)
    }

    @Test
    fun aPurchaseWithNoCustomerAsksForAnAccount() {
        assertEquals("Your subscription needs an account. Create one.", pressMonthlyAndConfirm("receipt-new"))
        assertTrue(step() is SsoStepFragment)
        assertEquals("receipt-new", preferences.unsentReceiptData!!.token)
    }

    private fun ssoResult(data: (AuthorizationRequest) -> Intent) {
        find<View>(R.id.subscription_plans_sign_in).performClick()
        idle()
        val launched = shadowOf(activity).nextStartedActivityForResult
        val request = AuthorizationRequest.jsonDeserialize(launched.intent.getStringExtra("authRequest")!!)
        assertEquals("login", request.prompt)
        shadowOf(activity).receiveResult(launched.intent, Activity.RESULT_OK, data(request))
    }

    @Test
    fun ssoWithACodeSignsInAndWithoutGoesBack() {
        showPlans()
        ssoResult { Intent() }
        waitUntil { step() is PlansStepFragment }
        assertFalse(preferences.isLoggedIn)

        ssoResult { AuthorizationResponse.Builder(it).setAuthorizationCode("code-ana").build().toIntent() }
        waitUntil { preferences.isLoggedIn && find<View>(R.id.gate_sign_out_button).isShown }
        assertEquals("ana@example.com", preferences.userEmail)
    }

    @Test
    fun signOut() {
        preferences.oauthToken = "token-ana"
        showPlans()
        assertFalse(find<View>(R.id.subscription_plans_sign_in).isShown)
        find<View>(R.id.gate_sign_out_button).performClick()
        waitUntil { find<View>(R.id.subscription_plans_sign_in)?.isShown == true }
        assertFalse(preferences.isLoggedIn || find<View>(R.id.gate_sign_out_button).isShown)
        Sentry.configureScope { assertEquals("anonymous-${preferences.randomDeviceId}", it.user!!.id) }
    }
}
