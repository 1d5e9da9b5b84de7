/*
 * Supplies a RecyclerView section that is either one net-status placeholder row or nothing. The
 * items list is only counted, never read, and binding only logs.
 */
package com.jalberio.im.component.message.adapter

import logging.Logger
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.res2.LayoutRes2
import java.util.Objects

class NetStatAdapter :
    RecyclerView.Adapter<NetStatAdapter.ChatCellNetStatViewHolder>() {

    /**
     * toggle keeps at most one entry here. It starts with one, as ChatRecyclerView shows the
     * placeholder by adding this adapter without calling toggle.
     */
    var items = arrayListOf(0)

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ChatCellNetStatViewHolder, position: Int) {
        Logger.info("chat netstats viewholder update")
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatCellNetStatViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(LayoutRes2.item_msg_empty_net_status_placeholder, parent, false)
        return ChatCellNetStatViewHolder(Objects.requireNonNull(v))
    }

    /**
     * Clearing before adding keeps the size at one on repeated show calls, and the full data-set
     * notify redraws the row either way.
     */
    fun toggle(show: Boolean) {
        if (show) {
            items.clear()
            items.add(0)
        } else {
            items.clear()
        }
        notifyDataSetChanged()
    }

    inner class ChatCellNetStatViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
