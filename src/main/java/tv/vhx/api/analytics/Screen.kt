package tv.vhx.api.analytics

enum class Screen {
    RENEWAL_GATE,
    PLAN_SELECTION,
    ACCOUNT_CREATION
}
