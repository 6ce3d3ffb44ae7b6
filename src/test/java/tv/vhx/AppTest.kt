/*
 * Base for the app's Robolectric tests. Each test gets a fresh ApiServer, points the app's base
 * URL at it beforehand and stops it afterwards. The test then drives HomeActivity through launch
 * and the lookup, click, wait and screenshot helpers.
 */
package tv.vhx

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import tv.vhx.stubs.ApiServer
import java.io.File

// Runs HomeActivity as the app does, against the stand-in API server on this machine.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class AppTest {

    /**
     * JUnit builds a new instance for each test, so each test has its own server on its own port.
     */
    val server = ApiServer()
    lateinit var activity: HomeActivity

    @Before
    fun pointAtServer() {
        VHXApplication.preferences.baseUrl = server.url
    }

    @After
    fun stopServer() = server.stop()

    fun launch(tv: Boolean) {
        // The television qualifier sets the UI-mode type that Device reads, so the app starts as a
        // TV. It must be set before the activity is built.
        if (tv) RuntimeEnvironment.setQualifiers("+w960dp-h540dp-land-television")
        activity = Robolectric.setupActivity(HomeActivity::class.java)
        idle()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Lets the main looper and the background calls run until the condition holds.
     */
    fun waitUntil(condition: () -> Boolean) {
        // Polls every 20 ms for up to 5 s. The condition is tried before the deadline, so one that
        // is already true returns at once, and one that stays false fails with "timed out".
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
            idle()
        }
    }

    fun <T : View> find(id: Int): T = activity.findViewById(id)

    fun home() = activity.supportFragmentManager.findFragmentById(R.id.home_container)!!

    fun shown(id: Int) = activity.findViewById<View>(id)?.isShown == true

    fun click(id: Int) = activity.findViewById<View>(id).performClick()

    fun openTvMenu(index: Int) {
        find<ViewGroup>(R.id.tv_menu).getChildAt(index).performClick()
        idle()
    }

    /**
     * Native graphics mode makes the drawing real pixels. The file goes to target under the
     * working directory, and the quality argument has no effect on PNG.
     */
    fun screenshot(name: String) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
