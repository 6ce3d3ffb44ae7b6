/*
 * Base for subscription-gate step screens. Each one shares the step layout, fills its step_content
 * container in createContentView and reports its analytics screen on every resume. It fills the
 * logo, title and description through the setters, which do nothing while there is no view.
 */
package tv.vhx.ui.subscription.stepviews

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import tv.vhx.HomeActivity
import tv.vhx.R
import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.api.analytics.Screen

// Step events go to the gate as fragment results.
abstract class StepFragment : Fragment(R.layout.step_fragment) {

    companion object {
        /**
         * Request key of every step result; EVENT is the bundle key that holds the event name.
         */
        const val STEP_EVENT = "StepFragment.stepEvent"
        const val EVENT = "StepFragment.event"
    }

    open val screen: Screen? = null

    abstract fun createContentView(container: ViewGroup?)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        createContentView(view.findViewById(R.id.step_content))
    }

    override fun onResume() {
        super.onResume()
        screen?.let { AnalyticsClient.sendScreenEvent(it) }
    }

    fun <T : View> findViewById(@IdRes id: Int): T? = view?.findViewById(id)

    fun setLogoDrawable(drawable: Drawable?) {
        findViewById<ImageView>(R.id.step_logo)?.setImageDrawable(drawable)
    }

    fun setTitle(title: String?) {
        findViewById<TextView>(R.id.step_title)?.apply {
            text = title
            // A null title hides the view, while an empty one stays visible.
            isVisible = title != null
        }
    }

    fun setDescription(@StringRes description: Int?) {
        findViewById<TextView>(R.id.step_description)?.apply {
            text = description?.let { getString(it) }
            isVisible = description != null
        }
    }

    fun sendStepEvent(event: String, bundle: Bundle? = null) {
        // The caller's bundle is copied after the event name, so an EVENT key in it would replace
        // the name.
        parentFragmentManager.setFragmentResult(STEP_EVENT, bundleOf(EVENT to event).apply { bundle?.let { putAll(it) } })
    }

    /**
     * Null when the fragment is detached or hosted by another activity.
     */
    fun getHomeActivity(): HomeActivity? = activity as? HomeActivity
}
