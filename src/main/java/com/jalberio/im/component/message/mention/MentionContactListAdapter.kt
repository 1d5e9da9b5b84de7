/*
 * Binds contacts into an indexed list for picking someone to mention, with title rows from
 * IndexableAdapter. Content rows show an avatar and a display name. Tapping a row posts the
 * contact on a LiveEventBus key instead of calling back, so whatever observes that key receives
 * the choice. Title rows show only the index title.
 */
package com.jalberio.im.component.message.mention

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.res2.LayoutRes2
import app.res2.ResourceIds
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.commonui.recyclerview.indexable.IndexableAdapter
import com.jalberio.im.component.utils.extension.getActivityOfView
import com.jalberio.im.component.utils.extension.RelationUtils.getContactDisplayName
import com.jalberio.im.component.utils.extension.loadAvatar
import com.jalberio.im.component.utils.extension.loadPeerAvatar
import com.jalberio.im.component.utils.extension.setOnThrottledClickListener

class MentionContactListAdapter :
    IndexableAdapter<Contact>() {

    /**
     * Payload-based partial rebinds are ignored, so a payload update leaves the row as it was.
     */
    override fun onBindContentViewHolderPayload(
        holder: RecyclerView.ViewHolder?,
        entity: Contact?,
        payload: Int
    ) {
    }

    /**
     * Rows with null data, or with a holder of another type, are left untouched.
     */
    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder?, data: Contact?) {
        if (data != null && holder is ConnsListViewHolder) {
            // peerId is forced non-null. Zero or positive ids load the peer avatar through the
            // hosting activity, and negative ids load from the contact's greeting field instead.
            if (data.peerId!! >= 0) {
                // If the view has no activity, the avatar is not loaded.
                holder.itemView.getActivityOfView()?.let { activity ->
                    activity.loadPeerAvatar(holder.avatar, data.peerId, false)
                }
            } else {
                holder.avatar.loadAvatar(data.greeting, isCircle = false)
            }

            holder.name.text = data.getContactDisplayName()
            // The listener is set again on every bind, so a recycled row posts the contact it
            // currently shows.
            holder.itemView.setOnThrottledClickListener {
                postAddFromList(data)
            }
        }


    }

    /**
     * The cast holds because title holders come from onCreateTitleViewHolder, which builds
     * IndexVH.
     */
    override fun onBindTitleViewHolder(holder: RecyclerView.ViewHolder, indexTitle: String?) {
        (holder as IndexVH).index.setText(indexTitle)

    }

    override fun onCreateContentViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val inflate = LayoutInflater.from(parent?.context)
            .inflate(LayoutRes2.item_conn_tab_list, parent, false)
        return ConnsListViewHolder(inflate)
    }

    override fun onCreateTitleViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val inflate = LayoutInflater.from(parent?.context)
            .inflate(LayoutRes2.item_conn_index_contact, parent, false)
        return IndexVH(inflate)
    }

    class ConnsListViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        val check: ImageView = view.findViewById(ResourceIds.iv_choose_contact_list_item_check)
        val checkContainer: View = view.findViewById(ResourceIds.view_choose_contact_list_item_check)
        val name: TextView = view.findViewById(ResourceIds.tv_conns_item_user_name)
        val avatar: ImageView = view.findViewById(ResourceIds.iv_conns_item_user_avatar)
    }

    class IndexVH(view: View) :
        RecyclerView.ViewHolder(view) {
        var index: TextView = view.findViewById(ResourceIds.tv_index)
    }

    companion object {
        /**
         * Posts on the event_mention_contact_add_from_list key with no delay. A subscriber must
         * use the same key and the Contact type to receive it.
         */
        fun postAddFromList(contact: Contact) {
            LiveEventBus.get(
                "event_mention_contact_add_from_list",
                Contact::class.java
            ).postDelay(contact, 0)
        }
    }
}
