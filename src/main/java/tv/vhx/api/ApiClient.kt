package tv.vhx.api

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import tv.vhx.VHXApplication
import tv.vhx.api.analytics.AnalyticsClient
import java.io.IOException

/**
 * The app's one HTTP client for the API at preferences.baseUrl. Every call's final response or
 * exception goes to error reporting.
 */
object ApiClient {

    val http: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor { chain ->
            val path = chain.request().url.encodedPath
            try {
                chain.proceed(chain.request()).also { AnalyticsClient.sentry.logFinalApiResult(path, it, null) }
            } catch (e: IOException) {
                AnalyticsClient.sentry.logFinalApiResult(path, null, e)
                throw e
            }
        }
        .build()

    class HttpException(val code: Int) : IOException("HTTP $code")

    fun request(path: String, body: JSONObject? = null): Request = Request.Builder()
        .url(VHXApplication.preferences.baseUrl + path)
        .apply { VHXApplication.preferences.oauthToken?.let { header("Authorization", "Bearer $it") } }
        .apply { body?.let { post(it.toString().toRequestBody("application/json".toMediaType())) } }
        .build()

    /**
     * Runs the call on the calling thread; answers other than 2xx throw HttpException.
     */
    fun call(path: String, body: JSONObject? = null): JSONObject = http.newCall(request(path, body)).execute().use { response: Response ->
        if (!response.isSuccessful) throw HttpException(response.code)
        JSONObject(response.body!!.string())
    }
}
