package tv.vhx.tv.home.library

import androidx.leanback.widget.ListRow
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.vhx.api.ApiClient
import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.tv.toListRows
import java.io.IOException

class TvLibraryViewModel : ViewModel() {

    data class TvLibraryScreenState(val isLoading: Boolean = true, val error: Throwable? = null, val listRows: List<ListRow> = emptyList())

    val screenState = MutableStateFlow(TvLibraryScreenState())

    init {
        load()
    }

    // A reload keeps what is shown, error included, under the overlay.
    fun load() {
        screenState.value = screenState.value.copy(isLoading = true)
        viewModelScope.launch {
            screenState.value = try {
                TvLibraryScreenState(isLoading = false, listRows = withContext(Dispatchers.IO) { ApiClient.call("/library").toListRows() })
            } catch (e: IOException) {
                AnalyticsClient.sentry.logException(e)
                TvLibraryScreenState(isLoading = false, error = e)
            }
        }
    }
}
