package tv.vhx.databinding

import android.view.View
import androidx.fragment.app.FragmentContainerView
import tv.vhx.R

class FragmentTvLibraryBinding(val root: View) {
    val fragmentContainer: FragmentContainerView = root.findViewById(R.id.fragmentContainer)
    val loadingOverlay = IncludedLayoutBinding(root.findViewById(R.id.loadingOverlay))
}
