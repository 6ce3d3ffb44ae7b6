package tv.vhx.databinding

import android.view.View

/**
 * Binding of an included layout that is only shown or hidden.
 */
class IncludedLayoutBinding(val root: View)
