/*
 * True only when the active network reports connected; a missing service or no active network
 * gives false.
 */
package tv.vhx.util

import android.net.ConnectivityManager
import androidx.core.content.getSystemService
import tv.vhx.VHXApplication

object ConnectivityHelper {

    @Suppress("DEPRECATION")
    val hasNetworkAccess: Boolean
        get() = VHXApplication.context.getSystemService<ConnectivityManager>()?.activeNetworkInfo?.isConnected == true
}
