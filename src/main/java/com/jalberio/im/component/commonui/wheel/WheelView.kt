package com.jalberio.im.component.commonui.wheel

import android.content.Context
import android.util.AttributeSet
import android.widget.ArrayAdapter
import android.widget.ListView

/**
 * A vertical picker of text items; tapping an item selects it.
 */
class WheelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : ListView(context, attrs) {

    /** Called with the text of the item the user picked. */
    var onItemSelected: ((String) -> Unit)? = null

    private val items = ArrayList<String>()

    init {
        adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, items)
        setOnItemClickListener { _, _, position, _ -> items.getOrNull(position)?.let { onItemSelected?.invoke(it) } }
    }

    fun setData(data: List<String>) {
        items.clear()
        items.addAll(data)
        (adapter as ArrayAdapter<*>).notifyDataSetChanged()
    }
}
