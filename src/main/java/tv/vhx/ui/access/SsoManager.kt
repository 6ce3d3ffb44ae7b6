/*
 * Builds the intent that starts AppAuth's authorization-code flow against the brand's SSO
 * endpoints, asking the page either to create an account or to log in.
 */
package tv.vhx.ui.access

import android.content.Context
import android.content.Intent
import android.net.Uri
import net.openid.appauth.AuthorizationManagementActivity
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.ResponseTypeValues
import tv.vhx.util.Branded

object SsoManager {

    fun launchSsoScreenIntent(context: Context?, isSignUp: Boolean): Intent? {
        // No context gives no intent, so callers must handle null.
        context ?: return null
        val request = AuthorizationRequest.Builder(
            AuthorizationServiceConfiguration(Uri.parse(Branded.ssoAuthorizationUrl), Uri.parse(Branded.ssoTokenUrl)),
            Branded.ssoClientId,
            ResponseTypeValues.CODE,
            Uri.parse(Branded.ssoRedirectUrl)
        ).setPrompt(if (isSignUp) "create" else "login").build()
        // The management activity opens the request URI with ACTION_VIEW and returns the outcome
        // as an activity result.
        return AuthorizationManagementActivity.createStartForResultIntent(context, request, Intent(Intent.ACTION_VIEW, request.toUri()))
    }
}
