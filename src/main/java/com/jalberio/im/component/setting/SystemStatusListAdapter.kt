/*
 * Lists key and value strings side by side, one pair per RecyclerView row, with both text views
 * found once in SystemStatusViewHolder.
 */
package com.jalberio.im.component.setting

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.res2.LayoutRes2
import app.res2.ResourceIds

import kotlin.Pair

class SystemStatusListAdapter : RecyclerView.Adapter<SystemStatusListAdapter.SystemStatusViewHolder>() {

    /**
     * While null the list has zero rows, because getItemCount and onBindViewHolder both treat null
     * as empty. A null second value leaves that row's value view blank.
     */
    var data: ArrayList<Pair<String, String?>>? = null

    inner class SystemStatusViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val key: TextView = itemView.findViewById(ResourceIds.item_system_status_key)
        val value: TextView = itemView.findViewById(ResourceIds.item_system_status_value)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SystemStatusViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(LayoutRes2.item_system_status_list, parent, false)
        return SystemStatusViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    override fun onBindViewHolder(holder: SystemStatusViewHolder, position: Int) {
        holder.apply {
            data?.let {
                key.text = it[position].first
                value.text = it[position].second
            }
        }
    }
}
