/*
 * Handles sign-out taps: on mobile it makes clickedView unclickable and posts
 * ReenableClickRunnable after delayMillis, then asks the fragment to sign out.
 */
package tv.vhx.ui.access

import android.view.View
import tv.vhx.util.Device

internal class GateSignOutClickListener(

    private val clickedView: View,

    private val delayMillis: Long,

    private val fragment: GateFragment

) : View.OnClickListener {

    override fun onClick(view: View) {
        // On mobile, ignore further taps until the delay has passed
        if (Device.isMobile) {
            clickedView.isClickable = false
            clickedView.postDelayed(ReenableClickRunnable(clickedView), delayMillis)
        }

        // Sign-out is requested on every device type.
        fragment.onSignOutRequested()
    }
}
