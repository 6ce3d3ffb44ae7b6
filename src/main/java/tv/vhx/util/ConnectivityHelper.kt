package tv.vhx.util

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.core.content.getSystemService
import tv.vhx.VHXApplication

object ConnectivityHelper {

    val hasNetworkAccess: Boolean
        get() = VHXApplication.context.getSystemService<ConnectivityManager>()?.let {
            it.getNetworkCapabilities(it.activeNetwork)?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        } == true
}
