/*
 * An IconDescriptionButton subtype that adds nothing; @JvmOverloads gives it the
 * context-and-attributes constructor that layout inflation needs.
 */
package tv.vhx.ui.subscription

import android.content.Context
import android.util.AttributeSet
import tv.vhx.ui.subscription.utils.IconDescriptionButton

class TvIasActionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : IconDescriptionButton(context, attrs)
