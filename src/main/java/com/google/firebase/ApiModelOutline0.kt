/*
 * Each function forwards one call to the Android view, layout or activity passed in and returns
 * that call's result unchanged, so the caller gets the platform's own behaviour and return value.
 * No state is kept between calls and no call order is required. Overloads of m are told apart only
 * by their parameter types.
 */
@file:Suppress("INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")
@file:JvmName("Timestamp\$\$ExternalSyntheticApiModelOutline0")

package com.google.firebase

import android.app.PictureInPictureParams
import android.graphics.RenderNode
import android.view.ViewStructure
import android.view.WindowInsets
import android.view.autofill.AutofillId
import com.google.android.material.navigation.NavigationBarItemView
import com.google.android.material.search.SearchBar
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.textfield.TextInputLayout
import com.vimeo.player.core.VimeoPictureInPictureActivity

// Static helpers that wrap platform calls only present on newer API levels.

public fun m(name: String?): RenderNode {
    // A new render node is built on every call; the name is passed through even when null.
    return RenderNode(name)
}

public fun m(layout: BaseTransientBottomBar.SnackbarBaseLayout): WindowInsets? {
    // The nullable return allows for the platform reporting no root insets.
    return layout.getRootWindowInsets()
}

public fun m(layout: TextInputLayout): AutofillId? {
    return layout.getAutofillId()
}

public fun m(view: NavigationBarItemView, defaultFocusHighlightEnabled: Boolean) {
    view.setDefaultFocusHighlightEnabled(defaultFocusHighlightEnabled)
}

public fun m(bar: SearchBar, left: Float, top: Float, right: Float, bottom: Float) {
    bar.setHandwritingBoundsOffsets(left, top, right, bottom)
}

public fun m(bar: SearchBar, callback: Runnable?) {
    bar.setHandwritingDelegatorCallback(callback)
}

public fun m(layout: TextInputLayout, structure: ViewStructure, flags: Int) {
    layout.onProvideAutofillStructure(structure, flags)
}

/**
 * The platform's boolean result is returned as is.
 */
public fun m(activity: VimeoPictureInPictureActivity, params: PictureInPictureParams): Boolean {
    return activity.enterPictureInPictureMode(params)
}

/**
 * Its parameter list matches the m above exactly, so it needs a different name; it fills the
 * virtual autofill structure instead.
 */
public fun `m$1`(layout: TextInputLayout, structure: ViewStructure, flags: Int) {
    layout.onProvideAutofillVirtualStructure(structure, flags)
}
