package tv.vhx.controllers

import tv.vhx.VHXApplication

object UserController {

    val neverSubscribed: Boolean
        get() = !VHXApplication.preferences.hasSubscribed
}
