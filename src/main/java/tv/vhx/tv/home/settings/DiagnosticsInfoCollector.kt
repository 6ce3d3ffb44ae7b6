package tv.vhx.tv.home.settings

import kotlinx.coroutines.flow.FlowCollector
import tv.vhx.R
import tv.vhx.VHXApplication

class DiagnosticsInfoCollector(
    private val fragment: TVDiagnosticsFragment
) : FlowCollector<TVDiagnosticsViewModel.DiagnosticsInfo?> {
    override suspend fun emit(value: TVDiagnosticsViewModel.DiagnosticsInfo?) {
        value ?: return
        fragment.binding.diagnosticsInfo.text = VHXApplication.res.getString(
            R.string.diagnostics_info,
            value.appVersion,
            value.deviceModel,
            value.androidVersion,
            value.deviceType.name,
            value.hasNetworkAccess.toString(),
            value.userId
        )
        if (value.isLoggingUnlocked) {
            fragment.setupLoggingButton()
        }
    }
}
