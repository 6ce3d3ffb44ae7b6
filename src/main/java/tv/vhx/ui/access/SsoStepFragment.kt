/*
 * Shows an SSO step screen, or starts single sign-on at once when created with launchImmediately.
 * The layout's buttons either start SSO login through SsoLoginClickListener or go to
 * SsoCreateAccountClickListener, each with a one-second delay. The launched screen's result comes
 * back through activityResultLauncher, which posts the SsoData to an AuthViewModel shared with the
 * parent fragment. An observer on that LiveData then sends the oauthTokenReceived step event once
 * a non-blank auth code arrives.
 */
package tv.vhx.ui.access

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import net.openid.appauth.AuthorizationResponse
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.api.analytics.Screen
import tv.vhx.extension.inflateAttached
import tv.vhx.extension.underline
import tv.vhx.ui.subscription.stepviews.StepFragment
import tv.vhx.util.ui.theme.ThemeManager
import java.util.concurrent.TimeUnit

class SsoStepFragment : StepFragment() {

    companion object {

        /**
         * This is a bundle key; if the argument is missing it reads as false, so the layout is
         * shown.
         */
        private const val LAUNCH_IMMEDIATELY = "SsoStepFragment.launchImmediately"

        fun newInstance(launchImmediately: Boolean): SsoStepFragment {
            return SsoStepFragment().apply {
                arguments = bundleOf(LAUNCH_IMMEDIATELY to launchImmediately)
            }
        }
    }

    /**
     * Scoped to the parent fragment, so this step and its parent share the same ssoDataLiveData.
     */
    private val authViewModel: AuthViewModel by viewModels(ownerProducer = { requireParentFragment() })

    /**
     * Registered as a property initializer, before the fragment starts, as the Activity Result API
     * requires; a result with no data is ignored.
     */
    private val activityResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        it.data?.let { data ->
            val response = AuthorizationResponse.fromIntent(data)
            if (response != null) {
                authViewModel.ssoDataLiveData.postValue(response.getSsoData())
            } else {
                // If the data does not parse as an AuthorizationResponse, the step is left through
                // back.
                getHomeActivity()?.onBackPressed()
            }
        }
    }

    override fun createContentView(container: ViewGroup?) {
        if (arguments?.getBoolean(LAUNCH_IMMEDIATELY) == true) {
            launchSsoScreen(isSignUp = false)
        } else {
            container?.also {
                val contentView = it.inflateAttached(R.layout.sso_step_fragment)

                contentView?.also {
                    setupContentView(it)
                }
            }
        }

        // Observed on both paths, including when SSO was launched immediately.
        authViewModel.ssoDataLiveData.observe(viewLifecycleOwner) {
            if (it.authCode?.isNotBlank() == true) {
                sendStepEvent("AuthGateFragment.oauthTokenReceived")
            }
        }
    }

    private fun setupContentView(contentView: View) {
        val logoDrawableId = ThemeManager.getAttributeDrawable(contentView.context, R.attr.floatingLogo)
        val logoDrawable = ContextCompat.getDrawable(contentView.context, logoDrawableId)
        setLogoDrawable(logoDrawable)
        setTitle(null)
        setDescription(null)

        val createAccountButton: View? = contentView.findViewById(R.id.sso_create_account_button)
        createAccountButton?.apply {
            // One second, that is 1000 ms in which repeat taps are ignored on mobile.
            val buttonDelay = TimeUnit.SECONDS.toMillis(1)
            setOnClickListener(SsoCreateAccountClickListener(createAccountButton, buttonDelay, this@SsoStepFragment))
        }

        val loginButton: TextView? = contentView.findViewById(R.id.sso_login_button)
        loginButton?.apply {
            val textTemplate = VHXApplication.context.getString(R.string.subscription_plans_already_subscribed_text)
            val loginText = VHXApplication.context.getString(R.string.subscription_sign_in_button)
            val text = String.format(textTemplate, loginText)
            setText(text.underline(loginText))
            val buttonDelay = TimeUnit.SECONDS.toMillis(1)
            setOnClickListener(SsoLoginClickListener(this, buttonDelay, this@SsoStepFragment))
        }

        AnalyticsClient.sendScreenEvent(Screen.ACCOUNT_CREATION)
    }

    internal fun launchSsoScreen(isSignUp: Boolean) {
        // If SsoManager returns a null intent, nothing is launched.
        SsoManager.launchSsoScreenIntent(context, isSignUp)?.also {
            VHXApplication.uiHandler.post {
                activityResultLauncher.launch(it)
            }
        }
    }
}
