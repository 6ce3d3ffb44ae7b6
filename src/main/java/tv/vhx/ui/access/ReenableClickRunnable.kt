/*
 * Makes the view clickable again; SsoCreateAccountClickListener posts it after a delay to end a
 * tap lock.
 */
package tv.vhx.ui.access

import android.view.View

internal class ReenableClickRunnable(private val view: View) : Runnable {
    override fun run() {
        view.isClickable = true
    }
}
