/*
 * Shows a RecyclerView list of Contact entries as rows with a type icon, name, description, avatar
 * and a join action. onCreateViewHolder inflates each row, and HotListViewHolder looks up the
 * row's views once. onBindViewHolder then fills the row from items, reading the entry at the
 * holder's absolute adapter position and passing that position to updateName and updateDesc. The
 * list itself is set from outside through items.
 */
package com.jalberio.im.component.universe.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import app.res2.DrawableIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.utils.extension.dp
import com.jalberio.im.component.utils.extension.getContactName
import com.jalberio.im.component.utils.extension.handleCommunityInviteLink
import com.jalberio.im.component.utils.extension.isCommunityFeed
import com.jalberio.im.component.utils.extension.isCommunitySpace
import com.jalberio.im.component.utils.extension.loadCommunityAvatarByLink
import com.jalberio.library.camera.setOnDebouncedClickListener
import com.jalberio.im.core.BaseActivity

class UniverseJoinHotListAdapter : RecyclerView.Adapter<UniverseJoinHotListAdapter.HotListViewHolder>() {

    /**
     * Replacing or changing this list does not notify the adapter, so the caller must call a
     * notify method before rows are rebound.
     */
    var items: ArrayList<Contact> = arrayListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HotListViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(LayoutRes2.item_univ_join_hot_list, parent, false)
        return HotListViewHolder(view)
    }

    override fun onBindViewHolder(holder: HotListViewHolder, position: Int) {
        // Uses absoluteAdapterPosition instead of the position parameter, and both update helpers
        // re-read items at that same index, so every part of the row comes from one entry.
        val contact = items[holder.absoluteAdapterPosition]
        // The icon depends on gender: when isCommunitySpace() is true the space drawable is used,
        // and any other value gets the feed drawable.
        Glide.with(holder.icon)
                .load(
                        if (contact.gender.isCommunitySpace())
                            DrawableIds.ic_discovery_list_space_desc
                        else
                            DrawableIds.ic_discovery_list_feed_desc
                )
                .into(holder.icon)
        updateName(holder, holder.absoluteAdapterPosition)
        // The handler casts the row's context to BaseActivity, so the list must be hosted inside
        // one. The contact's spaceLink is handed to handleCommunityInviteLink.
        holder.explore.setOnDebouncedClickListener {
            (holder.itemView.context as BaseActivity).handleCommunityInviteLink(holder.itemView.context, contact.spaceLink)
        }
        // The last argument is 0 for feed contacts and 8.dp for every other contact, spaces
        // included.
        holder.avatar.loadCommunityAvatarByLink(
                contact.spaceLink,
                if (contact.gender.isCommunityFeed()) 0 else 8.dp
        )
        updateDesc(holder, holder.absoluteAdapterPosition)
    }

    private fun updateName(holder: HotListViewHolder, position: Int) {
        val item = items[position]
        holder.name.text = item.getContactName()
    }

    private fun updateDesc(holder: HotListViewHolder, position: Int) {
        val item = items[position]
        // A null or empty description shows the placeholder "- -" instead of leaving the text
        // empty.
        holder.msg.text = if (item.description.isNullOrEmpty()) "- -" else item.description
    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class HotListViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(ResourceIds.tv_univ_hot_list_item_name)
        val avatar: ImageView = view.findViewById(ResourceIds.iv_univ_hot_list_item_avatar)
        val msg: TextView = view.findViewById(ResourceIds.tv_univ_hot_list_item_msg)
        val explore: TextView = view.findViewById(ResourceIds.tv_univ_hot_list_item_join)
        val icon: ImageView = view.findViewById(ResourceIds.iv_univ_discovery_list_item_desc_icon)
    }
}
