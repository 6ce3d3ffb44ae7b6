// Stand-in for the player SDK's picture-in-picture activity, which is the maker's code and can't
// be had here. Written from its one caller, which only enters picture-in-picture mode on it.
package com.vimeo.player.core

import android.app.Activity

open class VimeoPictureInPictureActivity : Activity()
