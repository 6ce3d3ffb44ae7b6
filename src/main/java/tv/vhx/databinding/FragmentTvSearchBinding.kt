package tv.vhx.databinding

import android.view.View
import android.widget.EditText
import tv.vhx.R

class FragmentTvSearchBinding(val root: View) {
    val searchField: EditText = root.findViewById(R.id.searchField)
    val emptyLayout = IncludedLayoutBinding(root.findViewById(R.id.emptyLayout))
    val spinner = IncludedLayoutBinding(root.findViewById(R.id.spinner))
}
