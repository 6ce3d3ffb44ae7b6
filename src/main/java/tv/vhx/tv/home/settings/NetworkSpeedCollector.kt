package tv.vhx.tv.home.settings

import kotlinx.coroutines.flow.FlowCollector
import tv.vhx.R
import tv.vhx.VHXApplication

class NetworkSpeedCollector(
    private val fragment: TVDiagnosticsFragment
) : FlowCollector<Result<Double>?> {
    override suspend fun emit(value: Result<Double>?) {
        fragment.binding.networkSpeed.text = value?.fold(
            { VHXApplication.res.getString(R.string.diagnostics_speed_measured, it) },
            { VHXApplication.getString(R.string.diagnostics_speed_failed) }
        ) ?: VHXApplication.getString(R.string.diagnostics_speed_testing)
    }
}
