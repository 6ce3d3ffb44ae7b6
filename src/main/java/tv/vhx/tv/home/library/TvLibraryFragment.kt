package tv.vhx.tv.home.library

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.leanback.app.RowsSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ListRowPresenter
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import tv.vhx.R
import tv.vhx.databinding.FragmentTvLibraryBinding
import tv.vhx.tv.ErrorFragment
import tv.vhx.tv.ListRowDiffCallback

class TvLibraryFragment : Fragment() {

    internal lateinit var binding: FragmentTvLibraryBinding
    private val model by viewModels<TvLibraryViewModel>()

    private val rowsAdapter = ArrayObjectAdapter(ListRowPresenter())

    internal val errorFragment by lazy { ErrorFragment().apply { onRetry = model::load } }
    internal val emptyFragment by lazy { Fragment(R.layout.tv_empty_layout) }
    internal val rowsFragment by lazy { RowsSupportFragment().apply { adapter = rowsAdapter } }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentTvLibraryBinding(inflater.inflate(R.layout.fragment_tv_library, container, false))
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewLifecycleOwner.lifecycleScope.launch {
            model.screenState.collect {
                rowsAdapter.setItems(it.listRows, ListRowDiffCallback)
                renderScreenState(it)
            }
        }
    }
}
