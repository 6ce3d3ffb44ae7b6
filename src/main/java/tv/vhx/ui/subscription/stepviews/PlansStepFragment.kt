/*
 * Builds the subscription plan screen, which serves as a first plan choice or as a renewal gate
 * depending on whether the user has subscribed before. createContentView fills the terms and
 * disclaimer text, wires the free account, sign in and restore buttons to step events, picks the
 * title and description, and then calls setupSubscriptions. setupSubscriptions starts loading
 * products when needed and observes them, and setupForSubscription fills the monthly or yearly
 * button with its product and a click handler. Pressing a plan or restore calls the inherited
 * verifyPurchase, whose outcome comes back through the three overridden callbacks. Those callbacks
 * read pendingBundle, so a missing receipt turns into a purchase only when a plan was pressed.
 */
package tv.vhx.ui.subscription.stepviews

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.api.analytics.Screen
import tv.vhx.api.client.remote.AccessApiClient
import tv.vhx.api.models.subscription.CustomerWithOAuth
import tv.vhx.billing.BillingProduct
import tv.vhx.controllers.UserController
import tv.vhx.dialog.showRestoreMessage
import tv.vhx.extension.linkify
import tv.vhx.extension.underline
import tv.vhx.ui.access.GateFragment
import tv.vhx.ui.access.RestoreStepFragment
import tv.vhx.ui.subscription.TvIasActionView
import tv.vhx.ui.subscription.utils.IconDescriptionButton
import tv.vhx.ui.subscription.utils.formattedDescription
import tv.vhx.ui.subscription.utils.formattedTitle
import tv.vhx.util.Branded
import tv.vhx.util.Device
import tv.vhx.util.ui.theme.ThemeManager

class PlansStepFragment : RestoreStepFragment() {

    /**
     * Null means the current verification came from the restore button, or no plan has been
     * pressed yet.
     */
    private var pendingBundle: Bundle? = null

    private val monthlyButton: View?
        get() = findViewById(R.id.subscription_plans_monthly_button)

    private val yearlyButton: View?
        get() = findViewById(R.id.subscription_plans_yearly_button)

    /**
     * True once the user has subscribed at least once; it switches the screen, title, description,
     * restore visibility and plan text formatting.
     */
    private val renewingSubscription: Boolean
        get() = UserController.neverSubscribed.not()

    override val screen: Screen
        get() = if (renewingSubscription) {
            Screen.RENEWAL_GATE
        } else {
            Screen.PLAN_SELECTION
        }

    override fun createContentView(container: ViewGroup?) {

        View.inflate(context, R.layout.subscription_plans_layout, container)

        // The three policy names are nested inside the notice text, so the substrings handed to
        // linkify below occur in the final string.
        findViewById<TextView>(R.id.start_terms)?.let {
                val termsText = VHXApplication.context.getString(R.string.general_terms_of_service_text)
                val cookiePolicyText = VHXApplication.context.getString(R.string.general_cookie_policy_text)
                val privacyPolicyText = VHXApplication.context.getString(R.string.general_privacy_policy_text)
                val subscriptionTermsText = VHXApplication.context.getString(R.string.subscription_all_terms_text, termsText, cookiePolicyText, privacyPolicyText)

                it.text = VHXApplication.context.getString(R.string.subscription_terms_and_privacy_notice_text, subscriptionTermsText)
                it.linkify(termsText, Branded.termsOfServiceUrl)
                it.linkify(privacyPolicyText, Branded.privacyPolicyUrl)
            }

        // The disclaimer is chosen by install source, and format fills the app name into the
        // chosen string.
        findViewById<TextView>(R.id.subscription_plans_terms_button)?.let {
            val text = VHXApplication.context.getString(
                if (VHXApplication.wasInstalledFromAmazon) {
                    R.string.subscription_plans_subscription_disclaimer_text_amazon
                } else {
                    R.string.subscription_plans_subscription_disclaimer_text_google
                }
            )
            it.text = text.format(Branded.appName)
        }

        // On mobile a tap disables the view for 1000 ms and a posted runnable re-enables it, so
        // repeat taps within a second are dropped; other devices get no debounce.
        findViewById<View>(R.id.subscription_plans_free_account_button)?.let {
            val debounceTime = TimeUnit.SECONDS.toMillis(1)
            it.setOnClickListener {
                if (Device.isMobile) {
                    it.isClickable = false
                    it.postDelayed({ it.isClickable = true }, debounceTime)
                }

                sendStepEvent("SubscriptionGateFragment.accountRequired")
            }
        }

        findViewById<View>(R.id.subscription_plans_sign_in)?.let {
            // Shown only while the user is not logged in.
            it.visibility = if (VHXApplication.preferences.isLoggedIn.not()) View.VISIBLE else View.GONE
            ThemeManager.tintBackground(it)

            val debounceTime = TimeUnit.SECONDS.toMillis(1)
            it.setOnClickListener {
                if (Device.isMobile) {
                    it.isClickable = false
                    it.postDelayed({ it.isClickable = true }, debounceTime)
                }

                sendStepEvent("GateFragment.signInRequested")
            }
        }

        findViewById<View>(R.id.subscription_plans_already_subscribed_label)?.let {
            it.visibility = if (renewingSubscription) View.VISIBLE else View.GONE
        }

        // The restore button is underlined when it is a TextView and is visible only for renewals.
        findViewById<View>(R.id.subscription_plans_restore_button)?.let {

            if (it is TextView) {
                val text = it.context.getString(R.string.subscription_restore_button)
                it.text = text.underline()
            }

            val debounceTime = TimeUnit.SECONDS.toMillis(1)
            it.setOnClickListener {
                if (Device.isMobile) {
                    it.isClickable = false
                    it.postDelayed({ it.isClickable = true }, debounceTime)
                }

                // Clearing the stored purchase makes this a pure restore, so a missing receipt
                // falls through to the base handling in onNoReceiptFound.
                pendingBundle = null
                verifyPurchase(lifecycleScope)
            }

            it.visibility = if (renewingSubscription) View.VISIBLE else View.GONE
        }

        if (renewingSubscription) {
            setTitle(VHXApplication.context.getString(R.string.subscription_plans_renew_title_text))
        } else {
            setTitle(VHXApplication.context.getString(R.string.subscription_plans_title_text))
        }

        // The branches are tried in order, so the renewal message wins over every device choice, a
        // free brand clears the description, and the Fire TV strings are picked before the generic
        // TV branch is checked.
        if (renewingSubscription) {
            setDescription(R.string.general_renew_message_tv_text)
        } else if (Branded.isFree) {
            setDescription(null)
        } else if (Device.isFireTv) {
            if (Branded.freeTrial) {
                setDescription(R.string.subscription_plans_subscription_disclaimer_trial_tv_text_amazon)
            } else {
                setDescription(R.string.subscription_plans_subscription_disclaimer_tv_text_amazon)
            }
        } else if (Device.isTv) {
            if (Branded.freeTrial) {
                setDescription(R.string.subscription_plans_subscription_disclaimer_trial_tv_text_google)
            } else {
                setDescription(R.string.subscription_plans_subscription_disclaimer_tv_text_google)
            }
        } else if (Device.isMobile) {
            if (Branded.freeTrial) {
                setDescription(R.string.subscription_plans_description_text_free_trial)
            } else {
                setDescription(R.string.subscription_description_text)
            }
        } else {
            setDescription(null)
        }

        setupSubscriptions()

        // Focus is posted so it is requested after the current view setup finishes rather than
        // during inflation.
        container?.findViewById<View>(R.id.branded_start_layout)?.let { startLayout ->
            startLayout.post {
                startLayout.requestFocus()
            }
        }
    }

    /**
     * With a pending plan, a missing receipt starts that purchase using the stored buy info;
     * otherwise the base class decides.
     */
    override fun onNoReceiptFound() {
        pendingBundle?.let {
            sendStepEvent("GateFragment.skuPurchaseRequested", it)

        } ?: super.onNoReceiptFound()
    }

    /**
     * A logged-in user is sent to association; a logged-out user gets a dialog whose text depends
     * on whether the unsent receipt is a subscription, and both dialogs lead to account creation.
     */
    override fun onNoCustomerAssociatedFound() {
        if (VHXApplication.preferences.isLoggedIn) {
            sendStepEvent("GateFragment.associationRequested")

        } else if (VHXApplication.preferences.unsentReceiptData?.isSubscription == true) {

            showRestoreMessage(
                getString(R.string.subscription_sign_up_dialog_already_subscribed_title_error),
                VHXApplication.getString(R.string.subscription_sign_up_dialog_pending_subscription_message_error),
                {
                    sendStepEvent("SubscriptionGateFragment.accountRequired")
                }
            )

        } else {
            showRestoreMessage(
                getString(R.string.subscription_sign_up_dialog_pending_purchase_title_error),
                VHXApplication.getString(R.string.subscription_sign_up_dialog_pending_purchase_message_error),
                {
                    sendStepEvent("SubscriptionGateFragment.accountRequired")
                }
            )
        }
    }

    /**
     * The message differs when the found customer's email is not the stored user email, but either
     * way confirming signs that customer in, clears the shared customer value and requests a
     * restore.
     */
    override fun onCustomerAssociatedFound(customer: CustomerWithOAuth) {
        val errorMsg = if (customer.email != VHXApplication.preferences.userEmail) {
            VHXApplication.res.getString(R.string.subscription_sign_up_dialog_already_subscribed_message_error, Branded.appName)
        } else {
            VHXApplication.getString(R.string.subscription_sign_up_dialog_pending_subscription_message_error)
        }

        showRestoreMessage(
            VHXApplication.getString(R.string.subscription_sign_up_dialog_already_subscribed_title_error),
            errorMsg,
            {
                authViewModel.signCustomerIn(customer)
                AccessApiClient.customerLiveData.value = null

                sendStepEvent("GateFragment.restoreRequested")
            }
        )
    }

    /**
     * The product comes from the view tag set in setupForSubscription; views without a
     * BillingProduct tag do nothing.
     */
    private fun onPurchaseButtonPressed(view: View) {
        val product = view.tag as? BillingProduct ?: return
        // The second argument is true only for users who have never subscribed.
        AnalyticsClient.setLastTappedSubscription(product, renewingSubscription.not(), screen)
        val id = product.id
        // Kept so that onNoReceiptFound can start this purchase if no existing receipt turns up.
        // A later press replaces it; a restore press clears it.
        pendingBundle = bundleOf("SubscriptionGateFragment.buyInfo" to GateFragment.BuyInfo(Branded.productId, id))

        // The receipt check runs first, and the purchase itself happens only if onNoReceiptFound
        // sees the stored bundle.
        verifyPurchase(lifecycleScope)
    }

    private fun setupSubscriptions() {
        val viewModel = billingViewModel

        // Loading starts only for paid brands with no products cached yet, and the collection
        // waits until the fragment is resumed before running on the main dispatcher.
        if (Branded.isPaid && viewModel.subscriptionsLiveData.value == null) {
            lifecycleScope.launchWhenResumed {
                lifecycleScope.launch(Dispatchers.Main) {
                    collectSubscriptions(this@PlansStepFragment, viewModel)
                }
            }
        }

        // Each emission updates whichever of the monthly and yearly products are present; a null
        // value changes nothing.
        viewModel.subscriptionsLiveData.observe(viewLifecycleOwner) { products ->

            products?.monthly?.let {
                setupForSubscription(it)
            }

            products?.yearly?.let {
                setupForSubscription(it)
            }
        }
    }

    private fun setupForSubscription(subscription: BillingProduct?) {
        // The product id picks the button; a null subscription or an id matching neither branded
        // id returns without touching any view.
        val view = when (subscription?.id) {
            Branded.monthlySubscriptionId -> {
                monthlyButton
            }
            Branded.yearlySubscriptionId -> {
                yearlyButton
            }
            else -> {
                return
            }
        }

        // Both known button types get the same title and description; any other view type still
        // gets the tag, visibility, click handler and tint below.
        when (view) {
            is IconDescriptionButton -> {
                view.title = subscription.formattedTitle(isSwitchPlansAction = renewingSubscription)
                view.description = subscription.formattedDescription(showSavings = renewingSubscription)
            }
            is TvIasActionView -> {
                view.title = subscription.formattedTitle(isSwitchPlansAction = renewingSubscription)
                view.description = subscription.formattedDescription(showSavings = renewingSubscription)
            }
        }

        // The tag is how onPurchaseButtonPressed later finds which product was pressed.
        view?.tag = subscription
        view?.isVisible = true

        val debounceTime = TimeUnit.SECONDS.toMillis(1)
        view?.setOnClickListener {
            if (Device.isMobile) {
                it.isClickable = false
                it.postDelayed({ it.isClickable = true }, debounceTime)
            }

            onPurchaseButtonPressed(it)
        }

        ThemeManager.tintBackground(view)

        // The free account option shows only while the yearly plan button is visible.
        if (yearlyButton != null) {
            // This runs after every plan setup, so after only the monthly one the free button
            // simply follows the yearly button's current visibility.
            val freeButton = findViewById<View>(R.id.subscription_plans_free_account_button)
            freeButton?.isVisible = yearlyButton?.isVisible == true
        }
    }
}
