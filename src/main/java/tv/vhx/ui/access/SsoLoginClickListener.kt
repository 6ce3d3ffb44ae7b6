/*
 * Handles taps on the SSO login button: on mobile it blocks repeat taps for delayMillis, then
 * starts the SSO login screen.
 */
package tv.vhx.ui.access

import android.view.View
import tv.vhx.util.Device

internal class SsoLoginClickListener(

    private val clickedView: View,

    private val delayMillis: Long,

    private val fragment: SsoStepFragment

) : View.OnClickListener {

    override fun onClick(view: View) {
        // On mobile, ignore further taps until the delay has passed
        if (Device.isMobile) {
            clickedView.isClickable = false
            // Clickability comes back after delayMillis, so with 1000 ms a double tap starts only
            // one SSO screen.
            clickedView.postDelayed(object : Runnable {
                override fun run() {
                    clickedView.isClickable = true
                }
            }, delayMillis)
        }

        fragment.launchSsoScreen(isSignUp = false)
    }
}
