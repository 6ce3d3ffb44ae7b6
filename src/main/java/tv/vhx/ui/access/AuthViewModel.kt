package tv.vhx.ui.access

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import tv.vhx.VHXApplication
import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.api.models.subscription.CustomerWithOAuth

class AuthViewModel : ViewModel() {

    val ssoDataLiveData = MutableLiveData<SsoData>()

    fun signCustomerIn(customer: CustomerWithOAuth) {
        VHXApplication.preferences.apply {
            userId = customer.id
            userEmail = customer.email
            oauthToken = customer.token
        }
        AnalyticsClient.sentry.identify(customer.id)
    }

    fun signOut() {
        VHXApplication.preferences.apply {
            userId = null
            userEmail = null
            oauthToken = null
        }
        AnalyticsClient.sentry.onReset()
    }
}
