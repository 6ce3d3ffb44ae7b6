package tv.vhx.tv.home.settings

import android.os.Build
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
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

    private val _diagnosticsInfoStateFlow = MutableStateFlow<DiagnosticsInfo?>(null)
    val diagnosticsInfoStateFlow: StateFlow<DiagnosticsInfo?> = _diagnosticsInfoStateFlow

    /**
     * Null while testing, then the speed in Mbit/s or the failure.
     */
    private val _networkSpeedStateFlow = MutableStateFlow<Result<Double>?>(null)
    val networkSpeedStateFlow: StateFlow<Result<Double>?> = _networkSpeedStateFlow

    fun updateDiagnosticsInfoStateFlow() {
        val preferences = VHXApplication.preferences
        _diagnosticsInfoStateFlow.value = DiagnosticsInfo(
            Branded.ottVersion,
            "${Build.MANUFACTURER} ${Build.MODEL}",
            Build.VERSION.RELEASE,
            Device.type,
            ConnectivityHelper.hasNetworkAccess,
            preferences.userId ?: "anonymous-${preferences.randomDeviceId}",
            preferences.isLoggingOptionEnabled
        )
    }

    /**
     * Downloads the API host's speed-test file and reports the speed it came at.
     */
    fun startDownloadSpeedTest() {
        viewModelScope.launch(Dispatchers.IO) {
            _networkSpeedStateFlow.value = try {
                val start = System.nanoTime()
                val bytes = ApiClient.http.newCall(ApiClient.request("/speedtest")).execute().use {
                    if (!it.isSuccessful) throw ApiClient.HttpException(it.code)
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
