/*
 * Holds the authorization code of an AppAuth response, which is null when the response has none.
 */
package tv.vhx.ui.access

import net.openid.appauth.AuthorizationResponse

data class SsoData(val authCode: String?)

fun AuthorizationResponse.getSsoData() = SsoData(authorizationCode)
