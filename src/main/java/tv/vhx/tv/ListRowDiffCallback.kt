package tv.vhx.tv

import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.DiffCallback
import androidx.leanback.widget.ListRow

/**
 * Rows are the same when their headers match, and unchanged when they hold the same items.
 */
object ListRowDiffCallback : DiffCallback<ListRow>() {
    override fun areItemsTheSame(oldItem: ListRow, newItem: ListRow) = oldItem.headerItem.name == newItem.headerItem.name

    override fun areContentsTheSame(oldItem: ListRow, newItem: ListRow) =
        (oldItem.adapter as ArrayObjectAdapter).unmodifiableList<Any>() == (newItem.adapter as ArrayObjectAdapter).unmodifiableList<Any>()
}
