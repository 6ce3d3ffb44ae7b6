package tv.vhx.tv.home.settings

import android.os.Build
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import tv.vhx.VHXApplication
import tv.vhx.api.ApiClient
import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.util.Branded
import tv.vhx.util.ConnectivityHelper
import tv.vhx.util.Device
import java.io.IOException

class TVDiagnosticsViewModel : ViewModel() {

    data class DiagnosticsInfo(
        val appVersion: String,
        val deviceModel: String,
        val androidVersion: String,
        val deviceType: Device.Type,
        val hasNetworkAccess: Boolean,
        val userId: String,
        val isLoggingUnlocked: Boolean
    )

    val diagnosticsInfoStateFlow = MutableStateFlow<DiagnosticsInfo?>(null)

    // Null while testing, then the speed in Mbit/s or the failure.
    val networkSpeedStateFlow = MutableStateFlow<Result<Double>?>(null)

    fun updateDiagnosticsInfoStateFlow() {
        val preferences = VHXApplication.preferences
        diagnosticsInfoStateFlow.value = DiagnosticsInfo(
            Branded.ottVersion,
            "${Build.MANUFACTURER} ${Build.MODEL}",
            Build.VERSION.RELEASE,
            Device.type,
            ConnectivityHelper.hasNetworkAccess,
            preferences.userId ?: "anonymous-${preferences.randomDeviceId}",
            preferences.isLoggingOptionEnabled
        )
    }

    fun startDownloadSpeedTest() {
        viewModelScope.launch(Dispatchers.IO) {
            networkSpeedStateFlow.value = try {
                val start = System.nanoTime()
                val bytes = ApiClient.http.newCall(ApiClient.request("/speedtest")).execute().use {
                    if (!it.isSuccessful) throw IOException("HTTP ${it.code}")
                    it.body!!.bytes().size
                }
                Result.success(bytes * 8 * 1000.0 / (System.nanoTime() - start))
            } catch (e: IOException) {
                AnalyticsClient.sentry.logException(e)
                Result.failure(e)
            }
        }
    }
}
