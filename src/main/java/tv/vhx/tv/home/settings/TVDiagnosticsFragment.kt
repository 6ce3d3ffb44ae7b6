/*
 * Shows network speed and diagnostics info from TVDiagnosticsViewModel and can reveal a hidden
 * logging toggle. onCreate starts the speed test and the info update. onViewCreated collects both
 * state flows through collectors that get this fragment and drive its views. onKeyDown counts
 * consecutive confirm keys, and on the fifth it enables the logging option and shows the button.
 * The host must forward key events for this to work.
 */
package tv.vhx.tv.home.settings

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.databinding.FragmentTvDiagnosticsBinding
import tv.vhx.extension.isConfirmKey
import tv.vhx.util.Device

class TVDiagnosticsFragment : Fragment() {
    companion object {
        private const val DIAGNOSTIC_OPTION_LOGGING_TRIGGER_COUNT = 5
    }

    private var _binding: FragmentTvDiagnosticsBinding? = null
    /**
     * Throws if read before onCreateView has set _binding.
     */
    internal val binding get() = _binding!!
    private val model by viewModels<TVDiagnosticsViewModel>()

    /**
     * Any non-confirm key resets this to zero.
     */
    private var confirmKeyCount = 0

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentTvDiagnosticsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs in onCreate, so it starts once per fragment creation rather than on each view
        // recreation.
        model.startDownloadSpeedTest()
        model.updateDiagnosticsInfoStateFlow()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each collect suspends, so each flow gets its own coroutine, cancelled when the view is
        // destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            model.networkSpeedStateFlow.collect(NetworkSpeedCollector(this@TVDiagnosticsFragment))
        }

        viewLifecycleOwner.lifecycleScope.launch {
            model.diagnosticsInfoStateFlow.collect(DiagnosticsInfoCollector(this@TVDiagnosticsFragment))
        }
    }

    internal fun setupLoggingButton() {
        binding.tvMsg.isInvisible = true
        binding.loggingButton.isVisible = true
        updateLoggingButtonLabel()
        // Focus moves to the button so the next confirm press acts on it.
        binding.loggingButton.requestFocus()
        binding.loggingButton.apply {
            val debounceTime = TimeUnit.SECONDS.toMillis(1)
            setOnClickListener {
                // Only on mobile, clicks are disabled for one second to debounce.
                if (Device.isMobile) {
                    isClickable = false
                    postDelayed({ isClickable = true }, debounceTime)
                }

                // Flips a global flag, and the label is refreshed after it to match.
                AnalyticsClient.debugMode = !AnalyticsClient.debugMode
                updateLoggingButtonLabel()
            }
        }
    }

    internal fun updateLoggingButtonLabel() {
        binding.loggingButton.title =
            if (AnalyticsClient.debugMode) {
                VHXApplication.getString(R.string.settings_option_stop_logging_text)
            } else {
                VHXApplication.getString(R.string.settings_option_start_logging_text)
            }
    }

    fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (event.isConfirmKey) {
            confirmKeyCount++
            if (confirmKeyCount == DIAGNOSTIC_OPTION_LOGGING_TRIGGER_COUNT) {
                VHXApplication.setEnableLoggingOption(true)
                setupLoggingButton()
                // Only the triggering key is consumed. Every other key returns false, so normal
                // handling still runs.
                return true
            }

            false
        } else {
            confirmKeyCount = 0

            false
        }
    }
}
