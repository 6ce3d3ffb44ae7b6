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
 * The app's one HTTP client, for the API at preferences.baseUrl. Error reporting sees each result.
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

    fun request(path: String, body: JSONObject? = null): Request = Request.Builder()
        .url(VHXApplication.preferences.baseUrl + path)
        .apply { VHXApplication.preferences.oauthToken?.let { header("Authorization", "Bearer $it") } }
        .apply { body?.let { post(it.toString().toRequestBody("application/json".toMediaType())) } }
        .build()

    // Runs on the calling thread; an answer other than 2xx throws.
    fun call(path: String, body: JSONObject? = null): JSONObject = http.newCall(request(path, body)).execute().use { response: Response ->
        if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
        JSONObject(response.body!!.string())
    }
}
