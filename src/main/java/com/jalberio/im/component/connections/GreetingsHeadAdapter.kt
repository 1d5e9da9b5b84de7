/*
 * Header adapter for the connections index list that draws fixed entry rows, with
 * ConnectionsHeaderEntity.type choosing each row's behavior. Type 1 opens GreetingsActivity and
 * shows an unread count fed by an event. Type 2 opens GroupsListActivity with no badge. The
 * Context is captured in onCreateContentViewHolder and must be set before binding does anything.
 */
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
import com.jalberio.im.component.commonui.recyclerview.indexable.IndexableHeaderAdapter
import com.jalberio.im.component.commonui.textview.ChatListUnreadBubble
import com.jalberio.im.component.group.GroupsListActivity
import com.jalberio.im.component.main.MainActivity
import com.jalberio.im.component.utils.extension.observeEvent
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.component.connections.data.ConnectionsHeaderEntity
import app.res2.DrawableIds
import app.res2.LayoutRes2
import app.res2.ResourceIds

class GreetingsHeadAdapter(
    headerTitle: String?,
    headerIndex: String?,
    items: List<ConnectionsHeaderEntity>?
) : IndexableHeaderAdapter<ConnectionsHeaderEntity>(headerTitle, headerIndex, items) {

    companion object


    private var context: Context? = null

    /**
     * Every header row from this adapter reports view type 1.
     */
    override fun getItemViewType(): Int {
        return 1
    }

    override fun onCreateContentViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        this.context = parent.context
        return HeadViewHolder(
            LayoutInflater.from(parent.context).inflate(
                LayoutRes2.item_conn_tab_list_greeting_head,
                parent,
                false
            )
        )
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, entity: ConnectionsHeaderEntity?) {
        val head = holder as HeadViewHolder
        // Binding is skipped while context is null, which holds until a holder has been created.
        if (entity == null || context == null) return
        head.name.setText(entity.name)
        // Both binders run on every row; each one leaves the row unchanged unless the entity type
        // matches.
        bindGreetingHead(head, entity)
        bindGroupHead(head, entity)
    }

    fun bindGreetingHead(head: HeadViewHolder, entity: ConnectionsHeaderEntity) {
        if (entity.type == 1) {
            head.itemView.setOnClickListener {
                context?.startActivity(Intent(context, GreetingsActivity::class.java))
            }
            Glide.with(head.avatar)
                .load(DrawableIds.ic_groups)
                .into(head.avatar)
            (context as? MainActivity)?.run {
                observeEvent(
                    "event_unread_greeting_message",
                    Int::class.java
                ) { count: Int? ->
                    if (count != null) {
                        head.unreadBubble.setUnread(count)
                        if (count < 1) head.unreadBubble.setVisibility(View.INVISIBLE)
                        else head.unreadBubble.setVisibility(View.VISIBLE)
                    }
                }
                mainViewModel?.fetchUnreadGreetingsCount()
            }
        }
    }

    fun bindGroupHead(head: HeadViewHolder, entity: ConnectionsHeaderEntity) {
        if (entity.type != 2) return
        // Group rows always hide the unread bubble.
        head.unreadBubble.setVisibleIf(false)
        head.itemView.setOnClickListener {
            it.context.startActivity(Intent(it.context, GroupsListActivity::class.java))
        }
        Glide.with(head.avatar)
            .load(DrawableIds.ic_conn_groups)
            .into(head.avatar)
    }

    /**
     * Looks up the row's name, icon and unread bubble views once for each inflated view.
     */
    inner class HeadViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(ResourceIds.tv_conns_head_text)
        val avatar: ImageView = itemView.findViewById(ResourceIds.iv_conns_head_group_icon)
        val unreadBubble: ChatListUnreadBubble =
            itemView.findViewById(ResourceIds.tv_conn_tab_list_item_unread_bubble)
    }
}
