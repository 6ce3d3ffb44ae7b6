/*
 * Resolves theme attributes of a context to colors or resource IDs, and tints a background by
 * focus state.
 */
package tv.vhx.util.ui.theme

import android.content.Context
import android.content.res.ColorStateList
import android.util.TypedValue
import android.view.View
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.graphics.ColorUtils

object ThemeManager {

    /**
     * An attribute the theme lacks leaves the TypedValue at its defaults, so both getters then
     * return 0.
     */
    private fun resolve(context: Context, @AttrRes attr: Int) = TypedValue().also { context.theme.resolveAttribute(attr, it, true) }

    @ColorInt
    fun getAttributeColor(context: Context, @AttrRes attr: Int): Int = resolve(context, attr).data

    @DrawableRes
    fun getAttributeDrawable(context: Context, @AttrRes attr: Int): Int = resolve(context, attr).resourceId

    // Full accent when focused or pressed, so the D-pad focus shows.
    fun tintBackground(view: View?) {
        view ?: return
        val accent = getAttributeColor(view.context, androidx.appcompat.R.attr.colorAccent)
        // States are matched in order and the empty set matches anything, so it must stay last.
        // Idle views get the accent at alpha 0x99, which is 153 of 255, about 60% opaque.
        view.backgroundTintList = ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_focused), intArrayOf(android.R.attr.state_pressed), intArrayOf()),
            intArrayOf(accent, accent, ColorUtils.setAlphaComponent(accent, 0x99))
        )
    }
}
