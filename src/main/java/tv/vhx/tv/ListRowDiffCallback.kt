package tv.vhx.tv

import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.DiffCallback
import androidx.leanback.widget.ListRow

object ListRowDiffCallback : DiffCallback<ListRow>() {
    override fun areItemsTheSame(oldItem: ListRow, newItem: ListRow) = oldItem.headerItem.name == newItem.headerItem.name

    override fun areContentsTheSame(oldItem: ListRow, newItem: ListRow) =
        (oldItem.adapter as ArrayObjectAdapter).unmodifiableList<Any>() == (newItem.adapter as ArrayObjectAdapter).unmodifiableList<Any>()
}
