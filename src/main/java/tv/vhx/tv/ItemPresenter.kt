package tv.vhx.tv

import android.view.ViewGroup
import android.widget.TextView
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.Presenter
import org.json.JSONObject

data class TvItem(val id: Long, val title: String)

// The API's {"rows": [{"title", "items": [{"id", "title"}]}]}
fun JSONObject.toListRows(): List<ListRow> {
    val rows = getJSONArray("rows")
    return (0 until rows.length()).map { index ->
        val row = rows.getJSONObject(index)
        val items = row.getJSONArray("items")
        ListRow(HeaderItem(index.toLong(), row.getString("title")), ArrayObjectAdapter(ItemPresenter()).apply {
            (0 until items.length()).map { items.getJSONObject(it) }.forEach { add(TvItem(it.getLong("id"), it.getString("title"))) }
        })
    }
}

class ItemPresenter : Presenter() {
    override fun onCreateViewHolder(parent: ViewGroup) = ViewHolder(
        TextView(parent.context).apply {
            isFocusable = true
            setPadding(32, 48, 32, 48)
        }
    )

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any?) {
        (viewHolder.view as TextView).text = (item as TvItem).title
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder) = Unit
}
