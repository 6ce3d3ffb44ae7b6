/*
 * Classifies the device by the UI-mode type of the app configuration. Television mode is TV, and
 * every other mode, such as car or watch, is MOBILE. Amazon-made devices are then split into Fire
 * TV and Fire tablet.
 */
package tv.vhx.util

import android.content.res.Configuration
import android.os.Build
import tv.vhx.VHXApplication

object Device {

    enum class Type { MOBILE, TV }

    private val isAmazon: Boolean
        get() = Build.MANUFACTURER.equals("Amazon", ignoreCase = true)

    val type: Type
        get() = if (VHXApplication.res.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK == Configuration.UI_MODE_TYPE_TELEVISION) Type.TV else Type.MOBILE

    val isTv: Boolean
        get() = type == Type.TV

    val isMobile: Boolean
        get() = type == Type.MOBILE

    val isFireTv: Boolean
        get() = isAmazon && isTv

    val isFireTablet: Boolean
        get() = isAmazon && isMobile
}
