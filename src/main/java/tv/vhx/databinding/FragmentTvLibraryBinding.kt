package tv.vhx.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentContainerView
import tv.vhx.R

class FragmentTvLibraryBinding(val root: View) {
    val fragmentContainer: FragmentContainerView = root.findViewById(R.id.fragmentContainer)
    val loadingOverlay = IncludedLayoutBinding(root.findViewById(R.id.loadingOverlay))

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentTvLibraryBinding(inflater.inflate(R.layout.fragment_tv_library, parent, attachToParent))
    }
}
