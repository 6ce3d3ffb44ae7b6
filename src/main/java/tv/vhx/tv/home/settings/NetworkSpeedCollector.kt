package tv.vhx.tv.home.settings

import kotlinx.coroutines.flow.FlowCollector
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.tv.home.settings.TVDiagnosticsViewModel.NetworkSpeed

class NetworkSpeedCollector(
    private val fragment: TVDiagnosticsFragment
) : FlowCollector<NetworkSpeed> {
    override suspend fun emit(value: NetworkSpeed) {
        fragment.binding.networkSpeed.text = when (value) {
            NetworkSpeed.Testing -> VHXApplication.getString(R.string.diagnostics_speed_testing)
            NetworkSpeed.Failed -> VHXApplication.getString(R.string.diagnostics_speed_failed)
            is NetworkSpeed.Measured -> VHXApplication.res.getString(R.string.diagnostics_speed_measured, value.megabitsPerSecond)
        }
    }
}
