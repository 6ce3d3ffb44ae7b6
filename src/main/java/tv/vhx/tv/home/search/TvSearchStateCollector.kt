/*
 * Applies each emitted search view state to the results adapter and to the fragment's empty,
 * spinner, search bar and error views.
 */
package tv.vhx.tv.home.search

import android.view.View
import androidx.leanback.widget.ArrayObjectAdapter
import kotlinx.coroutines.flow.FlowCollector
import tv.vhx.R
import tv.vhx.extension.removeErrorFragment
import tv.vhx.extension.showErrorFragment
import tv.vhx.tv.ListRowDiffCallback

class TvSearchStateCollector(
    private val adapter: ArrayObjectAdapter,
    private val fragment: TvSearchFragment
) : FlowCollector<TvSearchViewModel.SearchViewState> {
    override suspend fun emit(state: TvSearchViewModel.SearchViewState) {
        // ListRowDiffCallback diffs the new rows against the current ones instead of resetting the
        // adapter.
        adapter.setItems(state.listRows, ListRowDiffCallback)

        fragment.binding.emptyLayout.root.visibility = if (state.showEmptyMessage) View.VISIBLE else View.GONE
        fragment.binding.spinner.root.visibility = if (state.showLoading) View.VISIBLE else View.GONE
        // The search bar is hidden exactly while the error fragment is shown.
        fragment.setSearchBarVisible(!state.showError)

        if (state.showError) {
            fragment.showErrorFragment(
                R.id.errorContainer
            ) {
                // The error fragment's retry action goes back through the fragment's view model.
                fragment.model.retry()
            }
        } else {
            // Runs for every non-error state, not only after an error.
            fragment.removeErrorFragment(null)
        }
    }
}
