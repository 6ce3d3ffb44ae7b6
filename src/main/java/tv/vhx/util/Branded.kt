/*
 * Reads the brand's configuration from app resources. Every getter reads again on each access, so
 * nothing is cached and the values follow the current resources.
 */
package tv.vhx.util

import tv.vhx.R
import tv.vhx.VHXApplication

object Branded {
    private val res get() = VHXApplication.res

    private fun string(id: Int) = res.getString(id)

    val appName: String get() = string(R.string.app_name)
    /**
     * Integer resource widened to Long; siteId below does the same.
     */
    val productId: Long get() = res.getInteger(R.integer.branded_product_id).toLong()
    val siteId: Long get() = res.getInteger(R.integer.branded_site_id).toLong()
    /**
     * The installed package's versionName, or an empty string when the package has none.
     */
    val ottVersion: String get() = VHXApplication.context.run { packageManager.getPackageInfo(packageName, 0).versionName ?: "" }
    val isTestSite: Boolean get() = res.getBoolean(R.bool.branded_is_test_site)
    val enableAnalyticsTools: Boolean get() = res.getBoolean(R.bool.branded_enable_analytics_tools)
    val isFree: Boolean get() = res.getBoolean(R.bool.branded_is_free)
    /**
     * Always the opposite of isFree, never configured on its own.
     */
    val isPaid: Boolean get() = !isFree
    val freeTrial: Boolean get() = res.getBoolean(R.bool.branded_free_trial)
    val monthlySubscriptionId: String get() = string(R.string.branded_monthly_subscription_id)
    val yearlySubscriptionId: String get() = string(R.string.branded_yearly_subscription_id)
    val termsOfServiceUrl: String get() = string(R.string.branded_terms_of_service_url)
    val privacyPolicyUrl: String get() = string(R.string.branded_privacy_policy_url)
    /**
     * These four SSO values build SsoManager's authorization request.
     */
    val ssoAuthorizationUrl: String get() = string(R.string.branded_sso_authorization_url)
    val ssoTokenUrl: String get() = string(R.string.branded_sso_token_url)
    val ssoClientId: String get() = string(R.string.branded_sso_client_id)
    val ssoRedirectUrl: String get() = string(R.string.branded_sso_redirect_url)
}
