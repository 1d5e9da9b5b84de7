/*
 * A RecyclerView adapter that shows Contact rows with an avatar, a display name, a message line
 * taken from native community data, and a selection mark. A full bind goes through bindContact,
 * which fills every view, wires the click handlers and ends by refreshing selection. A partial
 * bind with payload 0 only re-runs updateSelected. Row clicks report the current adapter position
 * to listener, which leaves it to the caller to decide what selection means.
 */
package com.jalberio.im.component.feed.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.utils.extension.bytesToString
import com.jalberio.im.component.utils.extension.getActivityOfView
import com.jalberio.im.component.utils.extension.RelationUtils.getContactDisplayName
import com.jalberio.im.component.utils.extension.loadAvatar
import Peers.CommunityDataType
import Peers.NativeClassHolder
import app.res2.LayoutRes2
import app.res2.ResourceIds

class ContactAdapter : RecyclerView.Adapter<ContactAdapter.ContactViewHolder>() {
    var context: Context? = null
    var items: List<Contact> = arrayListOf()

    var listener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    /**
     * Reads the item at absoluteAdapterPosition, so it must only run while the holder is bound to
     * a valid position in items.
     */
    private fun ContactViewHolder.updateSelected() {
        val item = items[absoluteAdapterPosition]
        checkView.isSelected = item.isChecked
    }

    private fun ContactViewHolder.bindContact() {
        val item = items[absoluteAdapterPosition]

        val activity = itemView.getActivityOfView()

        // getActivityOfView can return null, and in that case the avatar is left as it was.
        if (activity != null) {
            activity.loadAvatar(avatar, item.peerId, circle = true)
        }
        name.text = item.getContactDisplayName()

        // A null peerId is passed as -1. When the native call returns null bytes or an empty
        // string, the row shows "- -" instead.
        val messageText = NativeClassHolder.instance.osnCommunityGetData(item.peerId ?: -1, CommunityDataType.MESSAGE)?.bytesToString()

        msgView.text = if (!messageText.isNullOrEmpty()) {
            messageText
        } else {
            "- -"
        }

        // The position is read when the click happens rather than at bind time, so a row that has
        // moved since binding still reports where it is now.
        itemView.setOnClickListener {
            listener?.onItemClick(absoluteAdapterPosition)
        }

        // Routes taps on the overlap view through itemView, so both areas reach the same listener.
        checkOverlapView.setOnClickListener {
            itemView.performClick()
        }

        updateSelected()
    }

    /**
     * With no payloads this falls back to a full bind. Otherwise only the first payload is
     * checked: the value 0 refreshes the selection mark, and any other value changes nothing.
     */
    private fun ContactViewHolder.bindPartial(
        position: Int,
        payloads: List<Any>,
    ) {
        if (payloads.isEmpty()) {
            bindContact()
            return
        }

        val payloadParam = payloads[0]

        when (payloadParam) {
            0 -> {
                updateSelected()
            }
        }
    }

    override fun onBindViewHolder(holder: ContactViewHolder, position: Int, payloads: MutableList<Any>) {
        holder.bindPartial(position, payloads)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(
            LayoutRes2.item_feed_spaces_pop_list,
            parent,
            false,
        )
        // Replaced on every holder creation with the context of the newly inflated view.
        context = itemView.context

        return ContactViewHolder(itemView)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ContactViewHolder, position: Int) {
        holder.bindContact()
    }

    inner class ContactViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val checkView: View = itemView.findViewById(ResourceIds.iv_msg_list_item_check)
        val checkOverlapView: View = itemView.findViewById(ResourceIds.iv_msg_list_item_check_overlap)
        val name: TextView = itemView.findViewById(ResourceIds.tv_conns_item_user_name)
        val avatar: ImageView = itemView.findViewById(ResourceIds.iv_conns_item_user_avatar)
        val msgView: TextView = itemView.findViewById(ResourceIds.tv_conns_item_user_msg)
    }

    companion object
}
