/*
 * A vertical LinearLayout with a title TextView above a description TextView, focusable as one
 * unit for D-pad navigation. The title and description properties read and write those two views'
 * text directly.
 */
package tv.vhx.ui.subscription.utils

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

open class IconDescriptionButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val titleView = TextView(context)

    private val descriptionView = TextView(context)

    init {
        orientation = VERTICAL
        isFocusable = true
        addView(titleView)
        addView(descriptionView)
    }

    var title: CharSequence?
        get() = titleView.text
        set(value) {
            titleView.text = value
        }

    var description: CharSequence?
        get() = descriptionView.text
        set(value) {
            descriptionView.text = value
        }
}
