package tv.vhx

import android.view.View
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import tv.vhx.ui.access.GateFragment
import tv.vhx.ui.subscription.stepviews.PlansStepFragment

/**
 * The start, and the README's start command: each first screen is saved under target/.
 */
class HomeActivityTest : AppTest() {

    @Test
    fun phoneShowsTheGateWithThePlans() {
        launch(tv = false)
        waitUntil { find<View>(R.id.subscription_plans_yearly_button).isShown }
        val gate = activity.supportFragmentManager.findFragmentById(R.id.home_container) as GateFragment
        assertTrue(gate.childFragmentManager.findFragmentById(R.id.gate_step_container) is PlansStepFragment)
        assertFalse(find<View>(R.id.tv_menu).isShown)
        screenshot("phone")
    }

    @Test
    fun tvShowsItsMenu() {
        launch(tv = true)
        assertTrue(find<View>(R.id.tv_menu).isShown)
        screenshot("tv")
    }
}
