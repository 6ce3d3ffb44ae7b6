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

    sealed class NetworkSpeed {
        object Testing : NetworkSpeed()
        class Measured(val megabitsPerSecond: Double) : NetworkSpeed()
        object Failed : NetworkSpeed()
    }

    private val _diagnosticsInfoStateFlow = MutableStateFlow<DiagnosticsInfo?>(null)
    val diagnosticsInfoStateFlow: StateFlow<DiagnosticsInfo?> = _diagnosticsInfoStateFlow

    private val _networkSpeedStateFlow = MutableStateFlow<NetworkSpeed>(NetworkSpeed.Testing)
    val networkSpeedStateFlow: StateFlow<NetworkSpeed> = _networkSpeedStateFlow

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
        _networkSpeedStateFlow.value = NetworkSpeed.Testing
        viewModelScope.launch(Dispatchers.IO) {
            _networkSpeedStateFlow.value = try {
                val start = System.nanoTime()
                val bytes = ApiClient.http.newCall(ApiClient.request("/speedtest")).execute().use {
                    if (!it.isSuccessful) throw ApiClient.HttpException(it.code)
                    it.body!!.bytes().size
                }
                NetworkSpeed.Measured(bytes * 8 * 1000.0 / (System.nanoTime() - start))
            } catch (e: IOException) {
                AnalyticsClient.sentry.logException(e)
                NetworkSpeed.Failed
            }
        }
    }
}
