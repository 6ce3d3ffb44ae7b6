package tv.vhx.billing

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tv.vhx.util.Branded

class BillingViewModel : ViewModel() {

    class Subscriptions(val monthly: BillingProduct?, val yearly: BillingProduct?)

    val subscriptionsLiveData = MutableLiveData<Subscriptions?>()

    suspend fun loadSubscriptions() {
        val products = withContext(Dispatchers.IO) { BillingStore.queryProducts() }
        subscriptionsLiveData.value = Subscriptions(
            products.find { it.id == Branded.monthlySubscriptionId },
            products.find { it.id == Branded.yearlySubscriptionId }
        )
    }

    suspend fun queryPurchase(): Receipt? = withContext(Dispatchers.IO) { BillingStore.queryPurchase() }

    fun purchase(sku: String) = BillingStore.launchPurchase(sku)
}
