package com.jalberio.im.component.chat

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.jalberio.im.component.chat.data.Chat
import com.jalberio.im.component.utils.DateFormatter
import com.jalberio.im.component.utils.extension.RelationUtils
import com.jalberio.im.component.utils.extension.getMessageSummary
import com.jalberio.im.component.utils.extension.setContactAvatar
import app.res2.LayoutRes2
import app.res2.ResourceIds

/**
 * The rows of the chat tab: avatar, name, last message, its time, and the unread count (a dot
 * when the chat is muted), the mention mark and the muted bell. Rows are updated with
 * [ChatListDiffCallback], whose payload keys name the parts that changed.
 */
class ChatTabListAdapter(
    private val recyclerView: RecyclerView,
    private val listener: ChatItemListener,
) : RecyclerView.Adapter<ChatTabListAdapter.ChatViewHolder>() {

    interface ChatItemListener {
        fun onItemClick(position: Int)
        fun showItemMenu(view: View, position: Int)
    }

    val items = ArrayList<Chat>()
    private var context: Context = recyclerView.context
    private var owner: LifecycleOwner? = null

    /** Rows shown since the list was last hidden; their avatars are loaded once each. */
    private val avatarsLoaded = HashSet<Int>()

    fun setContext(context: Context) {
        this.context = context
    }

    fun setOwner(owner: LifecycleOwner) {
        this.owner = owner
    }

    fun updateData(list: List<Chat>) {
        val old = ArrayList(items)
        val result = DiffUtil.calculateDiff(ChatListDiffCallback(old, list))
        items.clear()
        items.addAll(list)
        result.dispatchUpdatesTo(this)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun clear() {
        items.clear()
        avatarsLoaded.clear()
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun refreshAvatarOnly() {
        avatarsLoaded.clear()
        notifyDataSetChanged()
    }

    /** The list is off screen: avatars are loaded again when it comes back. */
    fun onHidden() {
        avatarsLoaded.clear()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatViewHolder =
        ChatViewHolder(LayoutInflater.from(context).inflate(LayoutRes2.item_chat_tab_list, parent, false))

    override fun onBindViewHolder(holder: ChatViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun onBindViewHolder(holder: ChatViewHolder, position: Int, payloads: MutableList<Any>) {
        // The payload of onItemClick names only the unread part; a diff Bundle rebinds the row.
        if (payloads.isNotEmpty() && payloads.all { it == "key_chat_diff_unread" }) {
            holder.bindUnread(items[position])
        } else {
            holder.bind(items[position])
        }
    }

    inner class ChatViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val avatar: ImageView = itemView.requireViewById(ResourceIds.iv_chat_tab_list_item_avatar)
        private val name: TextView = itemView.requireViewById(ResourceIds.tv_chat_tab_list_item_name)
        private val msg: TextView = itemView.requireViewById(ResourceIds.tv_chat_tab_list_item_msg)
        private val date: TextView = itemView.requireViewById(ResourceIds.tv_chat_tab_list_item_date)
        private val unreadBubble: TextView = itemView.requireViewById(ResourceIds.tv_chat_tab_list_item_unread_bubble)
        private val unreadDot: View = itemView.requireViewById(ResourceIds.tv_chat_tab_list_item_unread_dot)
        private val mention: View = itemView.requireViewById(ResourceIds.iv_chat_tab_list_item_unread_mention)
        private val muteBell: View = itemView.requireViewById(ResourceIds.iv_chat_tab_list_item_mute_bell)

        init {
            itemView.setOnClickListener {
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) listener.onItemClick(position)
            }
            itemView.setOnLongClickListener {
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) listener.showItemMenu(it, position)
                true
            }
        }

        fun bind(chat: Chat) {
            name.text = RelationUtils.getContactDisplayName(chat.contact)
            msg.text = chat.lastMessage.getMessageSummary()
            date.text = if ((chat.lastTime ?: 0L) > 0L) DateFormatter.formatTimestamp(chat.lastTime) else ""
            muteBell.visibility = if (chat.silent) View.VISIBLE else View.GONE
            val chatId = chat.chatId ?: -1
            if (avatarsLoaded.add(chatId)) {
                owner?.setContactAvatar(avatar, chatId, RelationUtils.hasUnreadCount(chat.contact))
            }
            bindUnread(chat)
        }

        fun bindUnread(chat: Chat) {
            val unread = chat.unreadCount ?: 0L
            unreadBubble.visibility = if (unread > 0 && !chat.silent) View.VISIBLE else View.GONE
            unreadBubble.text = if (unread > 99) "99+" else unread.toString()
            unreadDot.visibility = if (unread > 0 && chat.silent) View.VISIBLE else View.GONE
            mention.visibility = if (unread > 0 && chat.reminded == true) View.VISIBLE else View.GONE
        }
    }
}
