/*
 * Drives the TV library and search screens against ApiServer, checking the rows, the empty screen
 * and a retry after an error. ApiServer groups matching catalog videos into one row per category,
 * so rows reads each screen's adapter back as category names with video titles.
 */
package tv.vhx.tv

import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.leanback.app.RowsSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ListRow
import org.junit.Assert.*
import org.junit.Test
import tv.vhx.*
import tv.vhx.tv.home.library.TvLibraryFragment
import tv.vhx.tv.home.search.TvSearchFragment

class TvScreensTest : AppTest() {

    /**
     * Both casts throw unless the outer adapter and every row's adapter are ArrayObjectAdapter.
     */
    private fun rows(adapter: Any?) = (adapter as ArrayObjectAdapter).unmodifiableList<ListRow>().map { row ->
        row.headerItem.name to (row.adapter as ArrayObjectAdapter).unmodifiableList<TvItem>().map { it.title }
    }

    private fun openLibrary(): TvLibraryFragment {
        openTvMenu(0)
        return home() as TvLibraryFragment
    }

    /**
     * A screen counts as shown only when it is resumed, placed in fragmentContainer and no longer
     * covered by the loading overlay.
     */
    private fun TvLibraryFragment.waitForScreen(fragment: Fragment) = waitUntil {
        fragment.isResumed && binding.fragmentContainer.getFragment<Fragment>() === fragment && !binding.loadingOverlay.root.isShown
    }

    // Also the start as a TV: its menu shows.
    @Test
    fun libraryShowsTheRowsTheEmptyScreenAndRetriesAfterAnError() {
        VHXApplication.preferences.oauthToken = "token-ana"
        launch(tv = true)
        screenshot("tv")
        assertTrue(shown(R.id.tv_menu))
        openLibrary().apply {
            waitForScreen(rowsFragment)
            assertEquals(listOf("Documentaries" to listOf("Ocean Voyage"), "Drama" to listOf("City Lights", "Night Train")), rows(rowsFragment.adapter))
        }

        VHXApplication.preferences.oauthToken = "token-ben"
        // The token of a different customer is expected to give the empty screen rather than rows.
        openLibrary().apply { waitForScreen(emptyFragment) }

        // ApiServer answers every request with 500 while failing is set; clearing it before the
        // retry lets the retried request succeed.
        server.failing = true
        openLibrary().apply {
            waitForScreen(errorFragment)
            server.failing = false
            click(R.id.error_retry_button)
            waitForScreen(emptyFragment)
        }
    }

    @Test
    fun searchShowsMatchesTheEmptyMessageAndRetriesAfterAnError() {
        launch(tv = true)
        openTvMenu(1)
        val search = home() as TvSearchFragment
        val rowsFragment = search.childFragmentManager.findFragmentById(R.id.searchRows) as RowsSupportFragment
        val field = find<EditText>(R.id.searchField)
        // ApiServer matches titles ignoring case, so OCEAN finds both ocean titles.
        field.setText("OCEAN")
        waitUntil { !search.binding.spinner.root.isShown }
        assertEquals(listOf("Documentaries" to listOf("Ocean Voyage", "Ocean Deep")), rows(rowsFragment.adapter))

        field.setText("none")
        waitUntil { search.binding.emptyLayout.root.isShown }
        assertTrue(rows(rowsFragment.adapter).isEmpty())

        server.failing = true
        field.setText("city")
        waitUntil { search.childFragmentManager.findFragmentById(R.id.errorContainer)?.isResumed == true }
        assertFalse(field.isShown)
        server.failing = false
        // The retry is expected to rerun the last query, city.
        click(R.id.error_retry_button)
        waitUntil { rows(rowsFragment.adapter).isNotEmpty() }
        assertEquals(listOf("Drama" to listOf("City Lights")), rows(rowsFragment.adapter))
        assertTrue(field.isShown && search.childFragmentManager.findFragmentById(R.id.errorContainer) == null)
    }
}
