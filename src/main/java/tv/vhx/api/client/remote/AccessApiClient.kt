package tv.vhx.api.client.remote

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import tv.vhx.api.ApiClient
import tv.vhx.api.models.subscription.CustomerWithOAuth
import tv.vhx.billing.Receipt

object AccessApiClient {

    val customerLiveData = MutableLiveData<CustomerWithOAuth?>()

    private fun JSONObject.put(receipt: Receipt) = put("token", receipt.token).put("sku", receipt.sku).put("is_subscription", receipt.isSubscription)

    suspend fun customerForReceipt(receipt: Receipt): CustomerWithOAuth? = withContext(Dispatchers.IO) {
        ApiClient.call("/receipts/customer", JSONObject().put(receipt)).optJSONObject("customer")?.let { CustomerWithOAuth(it) }
    }

    suspend fun signInWithSsoCode(code: String): CustomerWithOAuth = withContext(Dispatchers.IO) {
        CustomerWithOAuth(ApiClient.call("/sso/sign_in", JSONObject().put("code", code)))
    }

    suspend fun associateReceipt(receipt: Receipt) {
        withContext(Dispatchers.IO) { ApiClient.call("/receipts", JSONObject().put(receipt)) }
    }
}
