/*
 * Renders a library screen state into the child fragment container. A load with no error hides the
 * overlay and clears the container. Any other state shows the overlay only while loading, then
 * shows the error, empty or rows fragment.
 */
package tv.vhx.tv.home.library

import android.view.View
import androidx.fragment.app.Fragment

internal fun TvLibraryFragment.renderScreenState(state: TvLibraryViewModel.TvLibraryScreenState) {
    if (state.isLoading && state.error == null) {
        binding.loadingOverlay.root.visibility = View.GONE

        // Remove the fragment from the container if it has been initialized yet.
        try {
            // With an empty container, getFragment raises the NullPointerException caught below,
            // so nothing is removed.
            childFragmentManager.beginTransaction()
                .remove(binding.fragmentContainer.getFragment<Fragment>())
                .commit()
        } catch (e: NullPointerException) {
        }
        return
    }

    binding.loadingOverlay.root.visibility = if (state.isLoading) View.VISIBLE else View.GONE

    // An error wins over the row check, so an error with rows still shows the error fragment.
    val fragment: Fragment = when {
        state.error != null -> {
            errorFragment.apply {
                stopLoading()
            }
        }
        state.listRows.isEmpty() -> emptyFragment
        else -> rowsFragment
    }

    childFragmentManager.beginTransaction()
        .replace(binding.fragmentContainer.id, fragment)
        .setReorderingAllowed(true)
        .commit()
}
