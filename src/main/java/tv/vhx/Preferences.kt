package tv.vhx

import android.content.Context
import androidx.core.content.edit
import org.json.JSONObject
import tv.vhx.billing.Receipt
import java.util.UUID

class Preferences(context: Context) {

    companion object {
        const val PRODUCTION_URL = "https://api.vhx.tv"
    }

    private val prefs = context.getSharedPreferences("vhx", Context.MODE_PRIVATE)

    private fun string(key: String, value: String?) = prefs.edit { putString(key, value) }

    var baseUrl: String
        get() = prefs.getString("baseUrl", null) ?: PRODUCTION_URL
        set(value) = string("baseUrl", value)

    var userId: String?
        get() = prefs.getString("userId", null)
        set(value) = string("userId", value)

    var userEmail: String?
        get() = prefs.getString("userEmail", null)
        set(value) = string("userEmail", value)

    var oauthToken: String?
        get() = prefs.getString("oauthToken", null)
        set(value) = string("oauthToken", value)

    val isLoggedIn: Boolean
        get() = oauthToken != null

    /**
     * Set once a receipt is tied to the account, so the gate offers restore and renewal from then on.
     */
    var hasSubscribed: Boolean
        get() = prefs.getBoolean("hasSubscribed", false)
        set(value) = prefs.edit { putBoolean("hasSubscribed", value) }

    var isLoggingOptionEnabled: Boolean
        get() = prefs.getBoolean("loggingOption", false)
        set(value) = prefs.edit { putBoolean("loggingOption", value) }

    val randomDeviceId: String
        get() = prefs.getString("randomDeviceId", null) ?: UUID.randomUUID().toString().also { string("randomDeviceId", it) }

    var unsentReceiptData: Receipt?
        get() = prefs.getString("unsentReceipt", null)?.let {
            JSONObject(it).run { Receipt(getString("token"), getString("sku"), getBoolean("isSubscription")) }
        }
        set(value) = string("unsentReceipt", value?.let {
            JSONObject().put("token", it.token).put("sku", it.sku).put("isSubscription", it.isSubscription).toString()
        })
}
