/*
 * Shows a list of Chat rows on the spaces screens and hands taps back by position. items is the
 * single list the adapter reads. updateItems replaces it through a DiffUtil pass, and
 * markItemAsReadLocally edits one row in place and redraws only that row. Binding derives the
 * unread bubble, dot, mention mark and bell from each chat's counters and silent flag.
 */
package com.jalberio.im.component.universe.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.res2.LayoutRes2
import app.res2.ResourceIds
import com.jalberio.im.component.chat.data.Chat
import com.jalberio.im.component.utils.DateFormatter
import com.jalberio.im.component.utils.extension.RelationUtils
import com.jalberio.im.component.utils.extension.loadContactAvatar

/**
 * Rows of the spaces lists (Yours, Nearby, the spaces I created): avatar, name, last message, time,
 * unread count and mute bell. Taps go to the [OnItemClickListener].
 */
class UniverseYoursTabListAdapter(
    private val list: RecyclerView,
    private var listener: OnItemClickListener?
) : RecyclerView.Adapter<UniverseYoursTabListAdapter.ViewHolder>() {

    /**
     * Both methods get the adapter position at the moment of the tap, so callers can index items
     * with it.
     */
    interface OnItemClickListener {
        fun onItemClick(position: Int)
        fun onItemLongClick(v: View, position: Int)
    }

    /**
     * Each change made in this class is followed by a notify call. Edits made from outside need
     * one too, or the list falls out of step with the rows shown.
     */
    val items: MutableList<Chat> = ArrayList()
    /**
     * Optional inflation context. When it is unset, onCreateViewHolder falls back to the parent's
     * context.
     */
    private var context: Context? = null

    fun setItemListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    fun setContext(context: Context) {
        this.context = context
    }

    /**
     * Replaces the rows with [newItems] (null entries are skipped), moving only the rows that changed.
     */
    fun updateItems(newItems: List<Chat?>) {
        val newList = newItems.filterNotNull()
        // The callback gets a copy of the old rows, so what it compares stays intact after items
        // is cleared below.
        val diff = DiffUtil.calculateDiff(UniverseYoursListDiffCallback(ArrayList(items), newList))
        items.clear()
        items.addAll(newList)
        // Dispatched only after items holds the new rows, so the rebinds it triggers read the new
        // list.
        diff.dispatchUpdatesTo(this)
    }

    /**
     * Clears the unread count of the row whose chat is [chatId].
     */
    fun markItemAsReadLocally(chatId: Int) {
        val index = items.indexOfFirst { it.chatId == chatId }
        // An unknown chatId leaves the list unchanged.
        if (index < 0) return
        // This changes the Chat object itself, so any other holder of the same instance also sees
        // the cleared count and mention.
        items[index].unreadCount = 0
        items[index].reminded = false
        notifyItemChanged(index)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context ?: parent.context)
            .inflate(LayoutRes2.item_universe_yours_tab_list, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val chat = items[position]
        val contact = chat.contact
        holder.name.text = RelationUtils.getContactDisplayName(contact)
        holder.message.text = chat.lastMessage?.text().orEmpty()
        holder.date.text = DateFormatter.chatListItemTime(chat.lastTime)
        loadContactAvatar(holder.avatar, contact.peerId)
        // A null count is treated as zero. Example: 150 unread in an unmuted space shows the
        // bubble with "99+". 3 unread in a muted space hides the bubble and shows the dot.
        val unread = chat.unreadCount ?: 0L
        // A muted space shows a dot instead of the count.
        holder.unreadBubble.visibility = if (unread > 0 && !chat.silent) View.VISIBLE else View.GONE
        holder.unreadBubble.text = if (unread > 99) "99+" else unread.toString()
        holder.unreadDot.visibility = if (unread > 0 && chat.silent) View.VISIBLE else View.GONE
        holder.mention.visibility = if (chat.reminded == true) View.VISIBLE else View.GONE
        holder.muteBell.visibility = if (chat.silent) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener {
            // The position is read at tap time rather than captured at bind, because rows may have
            // moved since then. NO_POSITION means the row is on its way out, and the tap is
            // dropped. With no listener set, taps are ignored.
            val at = holder.bindingAdapterPosition
            if (at != RecyclerView.NO_POSITION) listener?.onItemClick(at)
        }
        holder.itemView.setOnLongClickListener { v ->
            val at = holder.bindingAdapterPosition
            if (at != RecyclerView.NO_POSITION) listener?.onItemLongClick(v, at)
            // Returning true consumes the long press, so no plain click follows it.
            true
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val avatar: ImageView = view.findViewById(ResourceIds.iv_chat_tab_list_item_avatar)
        val name: TextView = view.findViewById(ResourceIds.tv_chat_tab_list_item_name)
        val message: TextView = view.findViewById(ResourceIds.tv_chat_tab_list_item_msg)
        val date: TextView = view.findViewById(ResourceIds.tv_chat_tab_list_item_date)
        val unreadBubble: TextView = view.findViewById(ResourceIds.tv_chat_tab_list_item_unread_bubble)
        val unreadDot: View = view.findViewById(ResourceIds.tv_chat_tab_list_item_unread_dot)
        val mention: View = view.findViewById(ResourceIds.iv_chat_tab_list_item_unread_mention)
        val muteBell: View = view.findViewById(ResourceIds.iv_chat_tab_list_item_mute_bell)
    }
}
