package tv.vhx.tv.home.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.leanback.app.RowsSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ListRowPresenter
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import tv.vhx.R
import tv.vhx.databinding.FragmentTvSearchBinding

class TvSearchFragment : Fragment() {

    internal lateinit var binding: FragmentTvSearchBinding
    internal val model by viewModels<TvSearchViewModel>()

    private val rowsAdapter = ArrayObjectAdapter(ListRowPresenter())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentTvSearchBinding(inflater.inflate(R.layout.fragment_tv_search, container, false))
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        childFragmentManager.beginTransaction()
            .replace(R.id.searchRows, RowsSupportFragment().apply { adapter = rowsAdapter })
            .commit()
        binding.searchField.doAfterTextChanged { model.search(it.toString()) }
        viewLifecycleOwner.lifecycleScope.launch {
            model.state.collect(TvSearchStateCollector(rowsAdapter, this@TvSearchFragment))
        }
    }

    fun setSearchBarVisible(visible: Boolean) {
        binding.searchField.isVisible = visible
    }
}
