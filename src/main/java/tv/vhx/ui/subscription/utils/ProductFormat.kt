/*
 * Builds the texts for the plan buttons. The title comes from the switch-plan or the plain
 * template, filled with the product's title and price. The description names the billing period.
 */
package tv.vhx.ui.subscription.utils

import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.billing.BillingProduct

fun BillingProduct.formattedTitle(isSwitchPlansAction: Boolean): String = VHXApplication.res.getString(
    if (isSwitchPlansAction) R.string.subscription_switch_plan_title else R.string.subscription_plan_title,
    title,
    price
)

fun BillingProduct.formattedDescription(showSavings: Boolean): String {
    val period = VHXApplication.getString(if (isYearly) R.string.subscription_billed_yearly else R.string.subscription_billed_monthly)
    // The savings template is used only when it is asked for and savingsPercent is positive; a
    // value of 0 gives the bare period.
    return if (showSavings && savingsPercent > 0) VHXApplication.res.getString(R.string.subscription_savings, period, savingsPercent) else period
}
