/*
 * Sets up and feeds Sentry error reporting for the app. Building the class runs initFor, which
 * configures the SDK from the device type, server and build, then sets the user and site tags. API
 * results, caught exceptions and undelivered errors then pass through sampling methods that report
 * about 5% of calls, or every call while debugMode is on. In debug mode, breadcrumbs are also kept
 * in a local list, and turning debug mode off replays that list into Sentry under a single debug
 * message.
 */
package tv.vhx.api.analytics

import io.sentry.Sentry
import io.sentry.SentryLevel
import io.sentry.android.core.SentryAndroid
import io.sentry.protocol.User

import java.net.UnknownHostException

import okhttp3.Response

import tv.vhx.Preferences
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.extension.debugLog
import tv.vhx.interactors.logs.ApiLoggingInteractor
import tv.vhx.util.Branded
import tv.vhx.util.ConnectivityHelper
import tv.vhx.util.Device

class SentryIntegration(
    baseUrl: String = VHXApplication.preferences.baseUrl
) {

    fun initFor(baseUrl: String = VHXApplication.preferences.baseUrl) {
        SentryAndroid.init(VHXApplication.context) { options ->
            options.dsn = when {
                Device.isFireTv -> VHXApplication.getString(R.string.ott_fire_tv_dsn)
                Device.isFireTablet -> VHXApplication.getString(R.string.ott_fire_tablet_dsn)
                Device.type == Device.Type.TV -> VHXApplication.getString(R.string.ott_android_tv_dsn)
                else -> VHXApplication.getString(R.string.ott_android_dsn)
            }
            // Any base URL that is neither a QA or test site nor production is named by its first
            // run of digits, so a URL containing staging12 gives qa12. A URL with no digits does
            // not match the regex, so the whole URL is appended after qa.
            options.environment = when {
                VHXApplication.isUsingQaServer || Branded.isTestSite -> "debug"
                baseUrl == Preferences.PRODUCTION_URL -> "production"
                else -> "qa${".*?([0-9]+).*".toRegex().replaceFirst(baseUrl, "$1")}"
            }
            options.release = Branded.ottVersion
            options.isAnrEnabled = false
            options.isEnableAutoSessionTracking = true
        }

        // The user is attached only when analytics tools are enabled, and falls back to the
        // anonymous id when no user id is stored.
        if (Branded.enableAnalyticsTools) {
            Sentry.setUser(
                User().apply {
                    id = VHXApplication.preferences.userId ?: anonymousUserId
                }
            )
        }
        // These tags are set whether or not analytics tools are enabled.
        Sentry.setTag("svod_id", Branded.productId.toString())
        Sentry.setTag("site_id", Branded.siteId.toString())
        Sentry.setTag("site_title", Branded.appName)
        Sentry.setTag("app_version", Branded.ottVersion)
    }

    /**
     * Lazy, so the random device id is read once, on first use, and then kept for this instance.
     */
    private val anonymousUserId: String by lazy {
        "anonymous-${VHXApplication.preferences.randomDeviceId}"
    }

    /**
     * This replay list is filled only while debugMode is on and is sent to Sentry when debugMode
     * is turned off.
     */
    private val debugBreadcrumbs: MutableList<String> = mutableListOf()

    /**
     * Turning debug mode on, even when it is already on, clears the replay list. Turning it off
     * with entries pushes them as the only breadcrumbs on one DEBUG message, then clears the SDK's
     * breadcrumbs again. The local list is kept until debug mode is next turned on.
     */
    var debugMode: Boolean = false
        set(value) {
            if (value) {
                debugBreadcrumbs.clear()
            } else if (debugBreadcrumbs.isNotEmpty()) {
                Sentry.clearBreadcrumbs()
                debugBreadcrumbs.forEach { breadcrumb -> Sentry.addBreadcrumb(breadcrumb) }
                Sentry.captureMessage(
                    "User stopped logging",
                    SentryLevel.DEBUG
                )
                Sentry.clearBreadcrumbs()
            }
            field = value
        }

    /**
     * This block comes after the field initializers, so debugBreadcrumbs and the lazy anonymous id
     * exist before initFor runs.
     */
    init {
        initFor(baseUrl)
    }

    /**
     * Unlike initFor, this sets the anonymous user even when analytics tools are disabled.
     */
    fun onReset() {
        Sentry.setUser(
            User().apply {
                id = anonymousUserId
            }
        )
    }

    fun logFinalApiResult(encodedPath: String, response: Response?, exception: Exception?) {
        // The log text is the HTTP code when there is a response, otherwise the exception class
        // and message, and null when both are missing.
        val logMessage = response?.code?.toString() ?: exception?.let { "${it.javaClass} ${it.message}" }
        // The breadcrumb is recorded before sampling, so in debug mode every result reaches the
        // replay list.
        debugBreadcrumb("$encodedPath $logMessage")
        // Outside debug mode, only draws below 0.05 continue, about one call in twenty.
        if (!debugMode && Math.random() >= 0.05) {
            return
        }
        // This matches the exact message text only, so a cancellation worded any other way is
        // still reported.
        if (exception?.message == "Canceled") {
            // Cancelled requests are not reported
            return
        }
        // Having no code means the request produced no response, and a NoResultException stands in
        // when there is no exception either. Any non-null code falls in the full Int range and is
        // reported only if ApiLoggingInteractor counts it as an error, for example 404 sends "[API
        // Failure] <path> 404 HTTP_NOT_FOUND".
        when (response?.code) {
            null -> {
                logUnexpectedConnectionError(exception ?: NoResultException(encodedPath))
            }
            in Int.MIN_VALUE..Int.MAX_VALUE -> {
                if (ApiLoggingInteractor.isHttpError(encodedPath, response?.code!!)) {
                    logErrorResponse(encodedPath, response.code)
                }
            }
        }
    }

    private fun debugBreadcrumb(message: String) {
        if (debugMode) {
            debugBreadcrumbs.add(message)
            Sentry.addBreadcrumb(message)
        }
    }

    private fun logErrorResponse(encodedPath: String, code: Int) {
        Sentry.captureMessage(
            "[API Failure] $encodedPath $code ${code.httpStatusName}",
            SentryLevel.DEBUG
        )
    }

    private fun logUnexpectedConnectionError(exception: Exception) {
        // Unresolved hosts are dropped only when the device has no network access. Any other
        // exception is captured whole.
        if (exception is UnknownHostException && !ConnectivityHelper.hasNetworkAccess) {
            // unresolved hosts while offline are not reported
        } else {
            Sentry.captureException(exception)
        }
    }

    fun logException(throwable: Throwable?) {
        // A null throwable is swapped for an error with a fixed message, so the debug log and
        // Sentry still get something.
        var exception = throwable
        if (exception == null) {
            exception = UnknownError("No Throwable was provided")
        }
        debugLog("[Caught Exception]", exception.toString())

        // The debug log always runs, while the capture is sampled the same way as API results.
        if (debugMode || Math.random() < 0.05) {
            Sentry.captureException(exception)
        }
    }

    fun logUndeliveredException(throwable: Throwable) {
        debugLog("[Undelivered]", throwable.toString())

        if (debugMode || Math.random() < 0.05) {
            // This is sent as a WARNING message built from the throwable's text, so Sentry gets no
            // stack trace.
            Sentry.captureMessage("[Undelivered] $throwable", SentryLevel.WARNING)
        }
    }

    /**
     * Replaces the current Sentry user whether or not analytics tools are enabled.
     */
    fun identify(userId: String) {
        Sentry.setUser(
            User().apply {
                id = userId
            }
        )
    }

    /**
     * Unlike debugBreadcrumb, this goes to Sentry even outside debug mode. The replay list keeps
     * it only while debug mode is on.
     */
    fun addBreadcrumb(message: String) {
        if (debugMode) debugBreadcrumbs.add(message)
        Sentry.addBreadcrumb(message)
    }

    /**
     * This only feeds the replay list, while debug mode is on, and is not sent to Sentry directly.
     * A null exception records the text "null null", and only one level of cause is recorded.
     */
    fun addBreadcrumb(exception: Exception?) {
        if (!debugMode) return
        debugBreadcrumbs.add("${exception?.javaClass} ${exception?.message}")
        val cause = exception?.cause
        if (cause != null) {
            debugBreadcrumbs.add("Caused by: ${cause.javaClass} ${cause.message}")
        }
    }

    /**
     * Sent on every call, with no sampling and no debug-mode check, at the SDK's default message
     * level.
     */
    fun logDuplicatedPurchase(userId: String, productId: Long, isSubscription: Boolean) {
        Sentry.captureMessage("[Duplicate ${if (isSubscription) {
            "Subscription"
        } else {
            "TVOD Purchase"
        }}] User ID: $userId Product ID: $productId")
    }

    /**
     * Maps a status code to its constant-style name for API failure messages. A code not listed,
     * such as 499, is shown as its digits.
     */
    private val Int.httpStatusName: String
        get() = when (this) {
            200 -> "HTTP_OK"
            201 -> "HTTP_CREATED"
            202 -> "HTTP_ACCEPTED"
            203 -> "HTTP_NOT_AUTHORITATIVE"
            204 -> "HTTP_NO_CONTENT"
            205 -> "HTTP_RESET"
            206 -> "HTTP_PARTIAL"
            300 -> "HTTP_MULTIPLE_CHOICE"
            301 -> "HTTP_MOVED_PERM"
            302 -> "HTTP_MOVED_TEMP"
            303 -> "HTTP_SEE_OTHER"
            304 -> "HTTP_NOT_MODIFIED"
            305 -> "HTTP_USE_PROXY"
            400 -> "HTTP_BAD_REQUEST"
            401 -> "HTTP_UNAUTHORIZED"
            402 -> "HTTP_PAYMENT_REQUIRED"
            403 -> "HTTP_FORBIDDEN"
            404 -> "HTTP_NOT_FOUND"
            405 -> "HTTP_BAD_METHOD"
            406 -> "HTTP_NOT_ACCEPTABLE"
            407 -> "HTTP_PROXY_AUTH"
            408 -> "HTTP_CLIENT_TIMEOUT"
            409 -> "HTTP_CONFLICT"
            410 -> "HTTP_GONE"
            411 -> "HTTP_LENGTH_REQUIRED"
            412 -> "HTTP_PRECONDITION_FAILED"
            413 -> "HTTP_ENTITY_TOO_LARGE"
            414 -> "HTTP_REQ_TOO_LONG"
            415 -> "HTTP_UNSUPPORTED_TYPE"
            416 -> "HTTP_REQUESTED_RANGE_NOT_SATISFIABLE"
            417 -> "HTTP_EXPECTATION_FAILED"
            418 -> "HTTP_I_AM_A_TEAPOT"
            421 -> "HTTP_MISDIRECTED_REQUEST"
            422 -> "HTTP_UNPROCESSABLE_ENTITY"
            423 -> "HTTP_LOCKED"
            424 -> "HTTP_FAILED_DEPENDENCY"
            425 -> "HTTP_RESERVED_FOR_WEBDAV_ADVANCED_COLLECTIONS_EXPIRED_PROPOSAL"
            426 -> "HTTP_UPGRADE_REQUIRED"
            428 -> "HTTP_PRECONDITION_REQUIRED"
            429 -> "HTTP_TOO_MANY_REQUESTS"
            431 -> "HTTP_REQUEST_HEADER_FIELDS_TOO_LARGE"
            451 -> "HTTP_UNAVAILABLE_FOR_LEGAL_REASONS"
            500 -> "HTTP_INTERNAL_ERROR"
            501 -> "HTTP_NOT_IMPLEMENTED"
            502 -> "HTTP_BAD_GATEWAY"
            503 -> "HTTP_UNAVAILABLE"
            504 -> "HTTP_GATEWAY_TIMEOUT"
            505 -> "HTTP_VERSION"
            506 -> "HTTP_VARIANT_ALSO_NEGOTIATES_EXPERIMENTAL"
            507 -> "HTTP_INSUFFICIENT_STORAGE"
            508 -> "HTTP_LOOP_DETECTED"
            510 -> "HTTP_NOT_EXTENDED"
            511 -> "HTTP_NETWORK_AUTHENTICATION_REQUIRED"
            else -> toString()
        }

    /**
     * Used by logFinalApiResult when a call ends with neither a response nor an exception.
     */
    class NoResultException(encodedPath: String) : IllegalStateException("No response or exception for $encodedPath")

}
