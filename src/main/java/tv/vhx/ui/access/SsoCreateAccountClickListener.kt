/*
 * On click, opens the SSO screen in sign-up mode. On mobile it first locks clickedView, which need
 * not be the clicked view, and posts ReenableClickRunnable to unlock it after delayMillis.
 */
package tv.vhx.ui.access

import android.view.View
import tv.vhx.util.Device

internal class SsoCreateAccountClickListener(

    private val clickedView: View,

    private val delayMillis: Long,

    private val fragment: SsoStepFragment

) : View.OnClickListener {

    override fun onClick(view: View) {
        // On mobile, ignore further taps until the delay has passed
        if (Device.isMobile) {
            clickedView.isClickable = false
            clickedView.postDelayed(ReenableClickRunnable(clickedView), delayMillis)
        }

        fragment.launchSsoScreen(isSignUp = true)
    }
}
