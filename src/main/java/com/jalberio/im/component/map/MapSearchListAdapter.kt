/*
 * Shows address search results in a RecyclerView in which one row at a time shows a check icon.
 * Clicking a row clears every item's checked flag, marks that item, redraws the list, records the
 * position and passes the item's point to the listener. The activity field is set when rows are
 * created, and rows get a click handler only when it is non-null.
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
import com.jalberio.im.component.map.data.LocationByPointResource
import com.jalberio.im.component.map.data.LocationPoint

class MapSearchListAdapter : RecyclerView.Adapter<MapSearchListAdapter.MapSearchListViewHolder>() {

    var activity: MapSearchActivity? = null
    var listener: MapSearchListClickListener? = null
    /**
     * Callers fill and change this list directly, and the adapter reads it on each bind.
     */
    val items = mutableListOf<LocationByPointResource>()
    var lastClickedPosition: Int = -1

    inner class MapSearchListViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(ResourceIds.tv_activity_map_search_list_item_name)
        val address: TextView = itemView.findViewById(ResourceIds.tv_activity_map_search_list_item_address)
        val check: ImageView = itemView.findViewById(ResourceIds.iv_activity_map_search_list_item_check_icon)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MapSearchListViewHolder {
        // The inflating context must be a MapSearchActivity, or the cast throws; the cast result
        // is kept for later binds.
        val view = LayoutInflater.from(parent.context).inflate(
            LayoutRes2.item_activity_map_search_list, parent, false
        ).also { activity = (it.context as MapSearchActivity) }
        return MapSearchListViewHolder(view)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: MapSearchListViewHolder, position: Int) {
        // An empty payload list makes this a full bind.
        onBindViewHolder(holder, position, mutableListOf())
    }

    override fun onBindViewHolder(
        holder: MapSearchListViewHolder,
        position: Int,
        payloads: List<Any>
    ) {
        if (items.isEmpty()) {
            return
        }

        // A non-empty payload refreshes only the check icon and keeps the texts and click handler
        // already set.
        if (payloads.isEmpty()) {
            // An item without an address leaves the row's previous texts and listener in place.
            val address = items[position].address ?: return
            holder.name.text = address.formattedAddress
            holder.address.text =
                "${address.countryRegion} ${address.adminDistrict} ${address.adminDistrict2} ${address.locality} ${address.addressLine}"
            holder.check.visibility = if (items[position].checked == true) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }
            activity?.let { activity ->
                holder.itemView.setOnClickListener {
                    for (item in items) {
                        item.checked = false
                    }
                    items[position].checked = true
                    // A full refresh is needed because the previously checked row may be anywhere
                    // in the list.
                    notifyDataSetChanged()
                    lastClickedPosition = position
                    items[position].point?.let {
                        listener?.onMapSearchListClick(it)
                    }
                }
            }
        } else {
            holder.check.visibility = if (items[position].checked == true) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }
        }
    }

    /**
     * Before any click, and with an empty list, both sides are -1, so this returns true.
     */
    fun isLastItemChecked(): Boolean {
        return lastClickedPosition == itemCount - 1
    }

    /**
     * Does not notify the adapter or reset lastClickedPosition, so visible check icons change only
     * on the next bind.
     */
    fun clearCheckedFlag() {
        for (item in items) {
            item.checked = false
        }
    }

    interface MapSearchListClickListener {
        fun onMapSearchListClick(point: LocationPoint)
    }

}
