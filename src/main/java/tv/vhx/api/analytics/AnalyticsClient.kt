package tv.vhx.api.analytics

import tv.vhx.billing.BillingProduct

object AnalyticsClient {

    lateinit var sentry: SentryIntegration
        private set

    fun start() {
        sentry = SentryIntegration()
    }

    var debugMode: Boolean
        get() = sentry.debugMode
        set(value) {
            sentry.debugMode = value
        }

    fun sendScreenEvent(screen: Screen) {
        sentry.addBreadcrumb("Screen: $screen")
    }

    fun setLastTappedSubscription(product: BillingProduct, isNewSubscription: Boolean, screen: Screen) {
        sentry.addBreadcrumb("Subscription tapped: ${product.id} new: $isNewSubscription on $screen")
    }
}

enum class Screen {
    RENEWAL_GATE,
    PLAN_SELECTION,
    ACCOUNT_CREATION
}
