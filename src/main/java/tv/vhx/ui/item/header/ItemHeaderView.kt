/*
 * Shows an item's header (parent title, title, comma-separated subtitle tags, quality badges and
 * an options button) from an immutable State. The layout is inflated once in init, and each render
 * call then applies every State field to the bound views. Subtitle tags are rebuilt as TextViews
 * inside the flexbox container on each render. A tap on the options button reports OptionsSelected
 * through the state's actionHandler. Each view reference is nullable, so a view missing from the
 * layout is skipped.
 */
package tv.vhx.ui.item.header

import android.content.Context
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.core.view.isVisible

import com.google.android.flexbox.FlexboxLayout
import com.vimeo.player.ott.models.video.metadata.SearchableMetadata

import tv.vhx.R
import tv.vhx.extension.lazyBind
import tv.vhx.extension.onClick
import tv.vhx.ui.StatefulView
import tv.vhx.ui.item.ContextParent
import tv.vhx.util.ui.theme.ThemeManager

class ItemHeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr), StatefulView<ItemHeaderView.State> {

    private val parentTitleTextView: TextView? by lazyBind(R.id.item_parent_title)

    private val titleTextView: TextView? by lazyBind(R.id.item_title)

    private val optionsButton: ImageView? by lazyBind(R.id.item_options_button)

    private val container: FlexboxLayout? by lazyBind(R.id.content_container)

    private val icon4kBadge: ImageView? by lazyBind(R.id.icon4kBadge)

    private val icon51AudioBadge: ImageView? by lazyBind(R.id.icon51AudioBadge)

    private val iconHDRBadge: ImageView? by lazyBind(R.id.iconHDRBadge)

    init {
        // The bound view ids come from this layout, with this view as its root, so inflation has
        // to happen before any render call.
        inflate(context, R.layout.item_header_view, this)
    }

    override fun render(state: State) {
        parentTitleTextView?.let {
            // A parent that is null, empty or only whitespace hides the parent title.
            it.visibility = if (state.parent.isNullOrBlank()) GONE else VISIBLE
        }

        optionsButton?.let {
            it.visibility = if (state.showOptionsButton) VISIBLE else GONE
        }

        parentTitleTextView?.apply {
            text = state.parent
            movementMethod = LinkMovementMethod.getInstance()
        }

        titleTextView?.let {
            it.text = state.title
        }

        // A null subtitle leaves the existing tag views untouched, while an empty list removes
        // them and adds none.
        state.subtitle?.apply { this@ItemHeaderView.createTagsTextViews(this) }

        showOrHideBadges(state)

        optionsButton?.let {
            // The click calls the actionHandler of the state passed to this render.
            it.onClick {
                state.actionHandler.invoke(State.Action.OptionsSelected)
            }
        }
    }

    private fun createTagsTextViews(values: List<CharSequence>) {
        // Only TextView children are removed, so other children stay. The toList copy lets views
        // be removed without changing the sequence being iterated.
        container?.let { container ->
            container.children.filterIsInstance<TextView>().toList().forEach { container.removeView(it) }

            values.forEachIndexed { index, value ->

                TextView(context).apply {
                    id = generateViewId()
                    layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    maxLines = 1
                    gravity = Gravity.CENTER_VERTICAL
                    setTextColor(ThemeManager.getAttributeColor(context, R.attr.secondaryTextColor))
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                    // Every tag except the last gets a trailing comma: ["Drama", "2020"] becomes
                    // "Drama, " and "2020".
                    text = if (index != values.lastIndex) "$value, " else value

                    movementMethod = LinkMovementMethod.getInstance()

                    container.addView(this)

                }
            }
        }
    }

    private fun showOrHideBadges(
        state: State
    ) {
        icon4kBadge?.isVisible = state.has4kBadge
        icon51AudioBadge?.isVisible = state.has51AudioBadge
        iconHDRBadge?.isVisible = state.hasHDRBadge
    }

    /**
     * Only title and actionHandler are required. By default the options button is shown and no
     * badges are shown.
     */
    data class State(
        val parent: CharSequence? = null,
        val title: CharSequence,
        val subtitle: List<CharSequence>? = null,
        val showOptionsButton: Boolean = true,
        val has4kBadge: Boolean = false,
        val has51AudioBadge: Boolean = false,
        val hasHDRBadge: Boolean = false,
        val actionHandler: (Action) -> Unit) {

        sealed class Action {
            class ItemReferenceSelected(val reference: ItemReference) : Action()
            class MetadataSelected(val metadata: SearchableMetadata) : Action()
            object OptionsSelected : Action()
        }

        sealed class ItemReference(val id: Long, val parent: ContextParent?) {

            class Collection(id: Long, parent: ContextParent? = null) : ItemReference(id, parent)

            /**
             * A LiveEvent reference always has a null parent.
             */
            class LiveEvent(id: Long) : ItemReference(id, parent = null)
        }

    }
}
