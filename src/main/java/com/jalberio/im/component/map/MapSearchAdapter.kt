/*
 * Shows geocoding search results in a RecyclerView and keeps a single selection among them. A full
 * bind fills the name and address, writing fallback values back into the stored geocoding data. A
 * bind with payloads only updates the check icon. Tapping a row clears every checked flag, marks
 * that row, redraws all rows and passes the row's geometry to the listener. Click handling is
 * attached only once activity has been set from a created view's context.
 */
package com.jalberio.im.component.map

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.res2.LayoutRes2
import app.res2.ResourceIds

import com.jalberio.im.component.map.data.LocationPoint
import com.jalberio.im.component.map.data.NominFeatures

import address.AddressFormatter

class MapSearchAdapter : RecyclerView.Adapter<MapSearchAdapter.SearchViewHolder>() {
    @JvmField
    var listener: OnLocationSelectListener? = null
    var activity: MapSearchActivity? = null
    val items = mutableListOf<NominFeatures>()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            LayoutRes2.item_activity_map_search_list,
            parent, false
        )
        // The inflated view's context must be a MapSearchActivity or this cast throws; the
        // non-null result is what enables click handlers in binding.
        activity = view.context as MapSearchActivity
        return SearchViewHolder(view)
    }

    override fun onBindViewHolder(holder: SearchViewHolder, position: Int) {
        // An empty payload list forces the full bind path.
        bindItemWithPayloads(holder, position, mutableListOf())
    }

    override fun onBindViewHolder(holder: SearchViewHolder, position: Int, payloads: MutableList<Any>) {
        bindItemWithPayloads(holder, position, payloads)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Yields null when nothing is checked; clicks leave at most one item checked.
     */
    fun getSelectedItem(): NominFeatures? {
        return items.firstOrNull {
            it.checked
        }
    }

    private fun bindItemWithPayloads(holder: SearchViewHolder, position: Int, payloads: MutableList<Any>) {
        if (items.isNotEmpty()) {
            // Empty payloads mean a full rebind; any payload updates only the check icon.
            if (payloads.size==0) {
                items[position].properties?.geocoding?.let {
                    // Name falls back to label, then street, and the result is stored in the
                    // model, so later binds see the filled name.
                    if (it.name.isNullOrEmpty()) {
                        it.name = it.label
                    }
                    if (it.name.isNullOrEmpty()) {
                        it.name = it.street
                    }
                    holder.name.text = it.name
                    // A country matching this entry in any letter case is replaced in the stored
                    // data before the address is formatted.
                    when (it.country?.lowercase()) {
                        "taiwan" -> {
                            it.country = "China"
                        }
                    }
                    holder.getAddress().text = AddressFormatter.format(it)
                } ?: run {
                    holder.name.text = null
                    holder.getAddress().text = null
                }
                holder.check.visibility = if (items[position].checked) View.VISIBLE else View.INVISIBLE
                if (activity!=null) {
                    // The handler captures the position from this bind; a later full rebind
                    // replaces it.
                    holder.itemView.setOnClickListener { view ->
                        onItemClick(this, position, view)
                    }
                }
            } else {
                holder.check.visibility = if (items[position].checked) View.VISIBLE else View.INVISIBLE
            }

        }
    }

    private fun onItemClick(adapter: MapSearchAdapter, position: Int, view: View) {
        items.forEach {
            it.checked = false
        }
        items[position].checked = true
        // Redraws every row without payloads, so each goes through the full bind.
        notifyDataSetChanged()
        // The listener is called only when the item has a geometry; selection changes either way.
        items[position].geometry?.let { pos ->
            listener?.onLocationSelected(pos)
        }
    }

    fun setListener(listener: OnLocationSelectListener?) {
        this.listener = listener
    }

    inner class SearchViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(ResourceIds.tv_activity_map_search_list_item_name)
        val addressView: TextView = view.findViewById(ResourceIds.tv_activity_map_search_list_item_address)
        val check: ImageView = view.findViewById(ResourceIds.iv_activity_map_search_list_item_check_icon)

        fun getAddress() = addressView
    }

    /**
     * Receives the geometry point of the tapped result.
     */
    interface OnLocationSelectListener {
        fun onLocationSelected(point: LocationPoint)
    }
}
