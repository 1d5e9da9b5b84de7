/*
 * Shows contacts as rows with avatar, name, a description fetched natively for each peer, and a
 * selected mark that mirrors each Contact's checked flag. A click on a row, or on the overlap view
 * that forwards to it, passes the row's current position to callback. A notify call with
 * PAYLOAD_CHECK_CHANGE rebinds only that mark. items is read by index at bind and click time, so
 * every change to it needs a matching notify.
 */
package com.jalberio.im.component.feed.adapter

import Peers.CommunityDataType
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.res2.LayoutRes2
import app.res2.ResourceIds
import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.utils.extension.getActivity
import com.jalberio.im.component.utils.extension.getContactName
import com.jalberio.im.component.utils.extension.setSpaceListContactAvatarById
import com.jalberio.im.component.utils.extension.toUtf8String
import Peers.NativeClassHolder

class FeedSpacePopListAdapter: RecyclerView.Adapter<FeedSpacePopListAdapter.ViewHolder>() {
    companion object {
        /**
         * Payload that makes a partial bind refresh only the selected mark; it is compared with
         * the first payload by equality.
         */
        const val PAYLOAD_CHECK_CHANGE = 0
    }

    /**
     * Not copied; positions from the holder index straight into this list.
     */
    var items: MutableList<Contact> = ArrayList()
    var context: Context? = null
    var callback: FeedNewPostPopListCallback? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedSpacePopListAdapter.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(LayoutRes2.item_feed_spaces_pop_list, parent, false)
        context = v.context
        return ViewHolder(v)
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int,
        payloads: MutableList<Any?>
    ) {
        // No payloads means a full bind; otherwise only the first payload is checked, and any
        // other value leaves the row unchanged.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            // Optimizing Adapter with payloads
            if (payloads[0] == PAYLOAD_CHECK_CHANGE) {
                updateCheckStatus(holder)
            }
        }
    }

    override fun onBindViewHolder(holder: FeedSpacePopListAdapter.ViewHolder, position: Int) {
        // The holder's current position is used instead of the one passed in.
        val position = holder.absoluteAdapterPosition
        val item = items[position]
        holder.itemView.getActivity()?.let {
            it.setSpaceListContactAvatarById(
                holder.avatar,
                item.peer,
                0,
                true
            )
        }
        holder.name.text = getContactName(item)

        // A null peer is sent as -1.
        val data =
            NativeClassHolder.instance.osnCommunityGetData(
                item.peer ?: -1,
                CommunityDataType.DESCRIPTION)
        val desc = data?.toUtf8String()
        // A missing or empty description shows as "- -".
        holder.msg.text = if (desc.isNullOrEmpty()) "- -" else desc

        holder.itemView.setOnClickListener {
            // The position is read when the click happens, so it follows later moves of the row.
            callback?.onItemClick(holder.absoluteAdapterPosition)
        }

        holder.checkOverlap.setOnClickListener {
            holder.itemView.performClick()
        }

        updateCheckStatus(holder)
    }

    /**
     * Copies checked into the mark's selected state; the holder must be at a valid position in
     * items.
     */
    fun updateCheckStatus(holder: ViewHolder) {
        items[holder.absoluteAdapterPosition].let {
            holder.check.isSelected = it.checked
        }
    }

    override fun getItemCount() = items.size

    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val check: View = itemView.findViewById(ResourceIds.iv_msg_list_item_check)
        val checkOverlap: View = itemView.findViewById(ResourceIds.iv_msg_list_item_check_overlap)
        val name: TextView = itemView.findViewById(ResourceIds.tv_conns_item_user_name)
        val avatar: ImageView = itemView.findViewById(ResourceIds.iv_conns_item_user_avatar)
        val msg: TextView = itemView.findViewById(ResourceIds.tv_conns_item_user_msg)
    }

    interface FeedNewPostPopListCallback {
        fun onItemClick(position: Int)
    }
}
