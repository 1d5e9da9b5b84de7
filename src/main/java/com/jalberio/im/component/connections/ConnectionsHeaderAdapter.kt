package com.jalberio.im.component.connections

import android.content.Context
import android.content.Intent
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
import com.jalberio.im.component.commonui.recyclerview.indexable.IndexableHeaderAdapter
import com.jalberio.im.component.connections.data.ConnectionsHeaderEntity
import com.jalberio.im.component.group.GroupsListActivity
import com.jalberio.im.component.main.MainActivity
import com.jalberio.im.component.utils.extension.observe
import com.jalberio.im.component.utils.extension.setVisible

class ConnectionsHeaderAdapter(index: String, indexTitle: String, datas: MutableList<ConnectionsHeaderEntity>?) :
    IndexableHeaderAdapter<ConnectionsHeaderEntity>(index, indexTitle, datas) {

    private var context: Context? = null

    companion object {
        const val TYPE_GREETINGS = 1
        const val TYPE_GROUP = 2
    }

    /**
     * Every header reports TYPE_GREETINGS as its view type, group entries included; entity.type
     * picks the behaviour at bind time.
     */
    override fun getItemViewType() = TYPE_GREETINGS

    override fun onCreateContentViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        // Context comes from the first created holder, and bind does nothing until it is set.
        context = parent.context
        val itemView =
            LayoutInflater.from(parent.context)
                .inflate(LayoutRes2.item_conn_tab_list_greeting_head, parent, false)
        return ConnectionsHeaderViewHolder(itemView)
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder?, entity: ConnectionsHeaderEntity?) {
        val contentHolder = holder as ConnectionsHeaderViewHolder
        entity ?: return
        context ?: return
        contentHolder.name.text = entity.name
        // Both handlers run, but each returns early unless entity.type matches, so at most one
        // applies.
        handleGreetingsHeader(contentHolder, entity)
        handleGroupHeader(contentHolder, entity)
    }

    private fun handleGroupHeader(holder: ConnectionsHeaderViewHolder, entity: ConnectionsHeaderEntity) {
        if(entity.type != TYPE_GROUP) return
        // The group header never shows an unread bubble.
        holder.unread.setVisible(false)
        holder.itemView.setOnClickListener {
            holder.itemView.context.startActivity(Intent(holder.itemView.context, GroupsListActivity::class.java))
        }
        Glide.with(holder.avatar)
            .load(DrawableIds.ic_conn_groups)
            .into(holder.avatar)
    }

    private fun handleGreetingsHeader(holder: ConnectionsHeaderViewHolder, entity: ConnectionsHeaderEntity) {
        if (entity.type != TYPE_GREETINGS) return

        holder.itemView.setOnClickListener {
            context?.run { startActivity(Intent(context, GreetingsActivity::class.java))}
        }
        Glide.with(holder.avatar)
            .load(DrawableIds.ic_groups)
            .into(holder.avatar)

        (context as? MainActivity)?.apply {
            this.observe(
                "event_unread_greeting_message",
                Int::class.java
            ) {
                it?.run {
                    holder.unread.text = it.toString()
                    // A count below 1 hides the bubble but keeps its space, since it uses
                    // INVISIBLE rather than GONE.
                    if (it < 1)
                        holder.unread.visibility = View.INVISIBLE
                    else
                        holder.unread.visibility = View.VISIBLE
                }
            }
            // Fetched after the observer is registered so that the resulting count reaches this
            // holder.
            mainViewModel.fetchUnreadGreetingsCount()
        }
    }

    inner class ConnectionsHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(ResourceIds.tv_conns_head_text)
        val avatar: ImageView = view.findViewById(ResourceIds.iv_conns_head_group_icon)
        val unread: TextView = view.findViewById(ResourceIds.tv_conn_tab_list_item_unread_bubble)
    }
}
