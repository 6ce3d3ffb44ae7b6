package tv.vhx.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import tv.vhx.R
import tv.vhx.ui.subscription.TvIasActionView

class FragmentTvDiagnosticsBinding(val root: View) {
    val tvMsg: TextView = root.findViewById(R.id.tvMsg)
    val loggingButton: TvIasActionView = root.findViewById(R.id.loggingButton)
    val diagnosticsInfo: TextView = root.findViewById(R.id.diagnosticsInfo)
    val networkSpeed: TextView = root.findViewById(R.id.networkSpeed)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentTvDiagnosticsBinding(inflater.inflate(R.layout.fragment_tv_diagnostics, parent, attachToParent))
    }
}
