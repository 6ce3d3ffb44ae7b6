/*
 * Tests how the app reports errors and diagnostics through Sentry. A processor added before each
 * test records every event Sentry processes. The tests drive the TV diagnostics screen by key
 * presses, make plain API calls and call AnalyticsClient.sentry directly, then check the recorded
 * events.
 */
package tv.vhx.api

import android.net.ConnectivityManager
import android.view.KeyEvent
import android.widget.TextView
import androidx.core.content.getSystemService
import io.sentry.*
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import tv.vhx.*
import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.ui.subscription.TvIasActionView
import java.net.UnknownHostException

class ErrorReportingTest : AppTest() {

    private val events = mutableListOf<SentryEvent>()

    @Before
    fun watchEvents() {
        Sentry.getCurrentHub().options.addEventProcessor(object : EventProcessor {
            override fun process(event: SentryEvent, hint: Hint) = event.also { events += it }
        })
    }

    /**
     * Waits for the download speed text, so keys are pressed only on a loaded screen.
     */
    private fun waitForSpeed() = waitUntil { find<TextView>(R.id.networkSpeed).text.startsWith("Download speed:") }

    /**
     * Calls onKeyDown directly and returns whether the activity handled the key.
     */
    private fun press(keyCode: Int) = activity.onKeyDown(keyCode, KeyEvent(KeyEvent.ACTION_DOWN, keyCode))

    @Test
    fun diagnosticsUnlockLoggingAndSendTheBreadcrumbs() {
        launch(tv = true)
        openTvMenu(2)
        waitForSpeed()
        repeat(4) { press(KeyEvent.KEYCODE_DPAD_CENTER) }
        press(KeyEvent.KEYCODE_DPAD_DOWN)
        repeat(4) { press(KeyEvent.KEYCODE_DPAD_CENTER) }
        // The presses so far leave the logging button hidden; ENTER is then expected to be handled
        // and to show it.
        assertFalse(shown(R.id.loggingButton))
        assertTrue(press(KeyEvent.KEYCODE_ENTER) && shown(R.id.loggingButton))
        click(R.id.loggingButton)
        assertEquals("Stop logging", find<TvIasActionView>(R.id.loggingButton).title)
        // Opened again, the screen offers the unlocked option at once.
        openTvMenu(2)
        waitForSpeed()
        assertTrue(shown(R.id.loggingButton) && click(R.id.loggingButton))
        assertEquals("Start logging", find<TvIasActionView>(R.id.loggingButton).title)
        val event = events.single { it.message?.formatted == "User stopped logging" }
        // Each opening of the screen ran a speed test, yet the stop event is expected to carry a
        // single breadcrumb.
        assertEquals(listOf("/speedtest 200"), event.breadcrumbs!!.map { it.message })
    }

    @Test
    fun errorReportingRules() {
        Sentry.configureScope { scope ->
            assertEquals("anonymous-${VHXApplication.preferences.randomDeviceId}", scope.user!!.id)
            assertEquals(mapOf("svod_id" to "1001", "site_id" to "42", "site_title" to "Demo TV", "app_version" to "1.0.0"), scope.tags)
        }
        assertEquals("production", Sentry.getCurrentHub().options.environment)

        AnalyticsClient.debugMode = true
        // With debug mode on, three calls follow. ApiServer answers /unknown with 404, the search
        // succeeds, and the cancelled call throws before any answer. Only the 404 is expected to
        // produce an event.
        runCatching { ApiClient.call("/unknown") }
        ApiClient.call("/search?q=ocean")
        runCatching { ApiClient.http.newCall(ApiClient.request("/library")).apply { cancel() }.execute() }
        assertEquals(listOf("[API Failure] /unknown 404 HTTP_NOT_FOUND"), events.map { it.message?.formatted })

        AnalyticsClient.sentry.logFinalApiResult("/library", null, UnknownHostException("api"))
        assertEquals(2, events.size)
        // With the active network removed, ConnectivityHelper.hasNetworkAccess reads false, and
        // the same failure is expected to add no event.
        shadowOf(VHXApplication.context.getSystemService<ConnectivityManager>()).setActiveNetworkInfo(null)
        AnalyticsClient.sentry.logFinalApiResult("/library", null, UnknownHostException("api"))
        assertEquals(2, events.size)

        AnalyticsClient.sentry.logException(null)
        // Logging null still sends an event, whose throwable carries this message.
        assertEquals("No Throwable was provided", events.last().throwable!!.message)
    }
}
