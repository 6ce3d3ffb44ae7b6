package tv.vhx.tv.home.search

import android.net.Uri
import androidx.leanback.widget.ListRow
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.vhx.api.ApiClient
import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.tv.toListRows
import java.io.IOException

class TvSearchViewModel : ViewModel() {

    data class SearchViewState(
        val listRows: List<ListRow> = emptyList(),
        val showEmptyMessage: Boolean = false,
        val showLoading: Boolean = false,
        val showError: Boolean = false
    )

    val state = MutableStateFlow(SearchViewState())

    private var query = ""
    private var job: Job? = null

    // A newer query cancels the one still loading.
    fun search(query: String) {
        this.query = query
        job?.cancel()
        if (query.isBlank()) {
            state.value = SearchViewState()
            return
        }
        state.value = SearchViewState(showLoading = true)
        job = viewModelScope.launch {
            state.value = try {
                val rows = withContext(Dispatchers.IO) { ApiClient.call("/search?q=${Uri.encode(query)}").toListRows() }
                SearchViewState(rows, showEmptyMessage = rows.isEmpty())
            } catch (e: IOException) {
                AnalyticsClient.sentry.logException(e)
                SearchViewState(showError = true)
            }
        }
    }

    fun retry() = search(query)
}
