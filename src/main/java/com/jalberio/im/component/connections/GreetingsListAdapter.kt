/*
 * Shows a greeting inbox as a RecyclerView list that mixes Message rows with Date header rows, all
 * kept in one list of Wrapper items. getItemViewType picks the row kind from the wrapped value,
 * and onBindViewHolder fills message rows through handleGreeting and an accept button. addAll
 * builds the list from scratch, adding a header wherever the day changes. addToStart,
 * performRealSingleDelete and the lookup helpers then edit or search that same list in place.
 * Every change is reported with the matching notify call, so items must only be changed through
 * these methods.
 */
package com.jalberio.im.component.connections

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jeremyliao.liveeventbus.LiveEventBus
import app.res2.LayoutRes2
import app.res2.ResourceIds
import com.jalberio.im.component.connections.model.ConnectionRepository
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.DateFormatter
import com.jalberio.im.component.utils.extension.getContactName
import com.jalberio.im.component.utils.extension.handleMessageSquare
import com.jalberio.im.component.utils.extension.isConnected
import com.jalberio.im.component.utils.extension.loadAvatarById
import com.jalberio.im.component.utils.extension.loadAvatarByGreeting
import com.jalberio.im.component.utils.extension.setVisible
import de.hdodenhof.circleimageview.CircleImageView
import java.util.Date

class GreetingsListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Each entry wraps either a Message or a Date, and each Date header comes just before that
     * day's messages. The list is newest first, so getMinTimeOfBottom can read the last message.
     */
    var items: MutableList<Wrapper<*>> = mutableListOf()

    var listener: GreetingsItemClickListener? = null

    /**
     * These values are the view types shared by getItemViewType and onCreateViewHolder, so the two
     * must stay in step.
     */
    var TYPE_NORMAL = 0
    var TYPE_HEADER = 1

    private var context: Context? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context
        return when (viewType) {
            TYPE_NORMAL -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(LayoutRes2.item_activity_greetings_list, parent, false)
                NormalViewHolder(view)
            }
            TYPE_HEADER -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(LayoutRes2.item_greetings_date_header, parent, false)
                DateHeaderViewHolder(view)
            }
            else -> throw java.lang.NullPointerException()
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // A Message gives a message row, and any other wrapped value, in practice a Date, gives a
        // header row.
        return if (items[position].item is Message) TYPE_NORMAL else TYPE_HEADER
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val activity = holder.itemView.context as GreetingsActivity

        if (getItemViewType(position) == TYPE_NORMAL) {
            holder as NormalViewHolder
            val data = items[position].item as Message

            // The position is read from absoluteAdapterPosition when the click happens, so it
            // stays correct after rows are inserted or removed above this one.
            holder.itemView.setOnLongClickListener { v: View ->
                listener?.onLongClick(v, holder.absoluteAdapterPosition)
                true
            }

            holder.itemView.setOnClickListener {
                listener?.onClick(holder.absoluteAdapterPosition)
            }

            // setup message
            if (data.content != null) {
                val single = data.content!!.dataFile != null || data.content!!.dataFileMlt != null
                // The preview from handleMessageSquare is shown by default. A non-empty dataText
                // replaces it, and if dataText is empty, a non-empty info replaces it instead.
                holder.msg.text = handleMessageSquare(data)

                if (data.content!!.dataText != null) {
                    if (data.content?.dataText?.isNotEmpty() == true) {
                        holder.msg.text = data.content?.dataText
                    } else if (data.info?.isNotEmpty() == true) {
                        holder.msg.text = data.info
                    }
                }
            }

            // handle accept and set avatar image
            val greeting = data.greeting
            // When the message has no timestamp, the current time is used as the contact's
            // timestamp for addByGreeting.
            val ts = data.timeStamp ?: System.currentTimeMillis()
            if (greeting != null) {
                handleGreeting(greeting, holder, data)
                holder.accept.setOnClickListener {
                    // The name is taken from what handleGreeting put in the row, so it is empty
                    // when no contact exists yet.
                    val name = holder.name.text.toString()

                    val ret = ConnectionRepository.addByGreeting(name, ts, greeting)

                    // Any return value other than -1 counts as success. The button swap is then
                    // done in place without rebinding, and other screens are told a contact was
                    // added.
                    if (ret != -1) {
                        // setVisibility
                        setVisible(holder.accept, false)
                        setVisible(holder.accepted, true)
                        LiveEventBus.get("event_contact_added", Boolean::class.javaObjectType).postDelay(true, 0L)
                    }
                }
            }
        } else {
            holder as DateHeaderViewHolder
            val data = items[position].item as Date
            val date = DateFormatter.greetingsListItemTime(data.time)
            holder.date.text = date
        }
    }

    /**
     * Sets the avatar, the accept and accepted buttons, and the name from the contact stored for
     * this greeting.
     */
    private fun handleGreeting(greeting: String, holder: NormalViewHolder, data: Message) {
        val contact = ConnectionRepository.fetchContactByGreeting(greeting)

        // A missing contact or peer gives 0, so the avatar is built from the greeting string
        // instead of a peer id.
        val peerId = contact?.peerInfo?.peer ?: 0
        if (peerId > 0) {
            loadAvatarById(holder.avatar, contact?.peerInfo?.peer)
        } else {
            loadAvatarByGreeting(holder.avatar, greeting)
        }

        // setVisibility
        if (contact == null) {
            setVisible(holder.accept, true)
            setVisible(holder.accepted, false)
            // No contact yet, so no name: a recycled row must not keep the previous row's name.
            holder.name.text = ""
        } else {
            // If peerInfo or its relationship is missing, the method returns before button
            // visibility and name are set.
            val peerInfo = contact.peerInfo ?: return
            if (peerInfo.relationship == null) return


            if (isConnected(peerInfo.relationship)) {
                setVisible(holder.accept, false)
                setVisible(holder.accepted, true)
            } else {
                setVisible(holder.accept, true)
                setVisible(holder.accepted, false)
            }

            // set name
            if (getContactName(contact).isNotEmpty()) {
                holder.name.text = getContactName(contact)
            } else {
                holder.name.text =
                    if (peerInfo.displayName.isNullOrEmpty()) peerInfo.name else peerInfo.displayName
            }
        }
    }

    /**
     * Returns the position of the first message row whose greeting matches, or -1. The index
     * counts header rows too, so it can be passed straight to notify calls.
     */
    fun getItemByGreetings(greetings: String?): Int {
        if (greetings == null) {
            return -1
        }

        for (i in items.indices) {
            if (items[i].item is Message) {
                val msg = items[i].item as Message

                if (greetings == msg.greeting) {
                    return i
                }
            }
        }
        return -1
    }

    /**
     * A null list leaves the current rows as they are. Any other list replaces all rows, with
     * headers made again.
     */
    fun addAll(messages: List<Message>?) {
        if (messages == null) {
            return
        }
        items.clear()
        generateDateHeaders(messages)
        notifyDataSetChanged()
    }

    /**
     * The new message goes just before the first message whose timestamp is the same or older. If
     * every message is newer, no row is added.
     */
    fun addToStart(newMsg: Message) {
        if (checkDuplicate(newMsg)) {
            return
        }

        if (items.isEmpty()) {
            items.add(0, Wrapper(Date(newMsg.timeStamp ?: System.currentTimeMillis())))
            items.add(0, Wrapper(newMsg))
            notifyItemRangeInserted(0, 2)
        } else {
            // Example: with [Date day2, Message t=5], a day-3 message with t=10 stops at i=1. It
            // is not the same day, so the message and then a header are both inserted at 0, which
            // gives [Date day3, Message t=10, Date day2, Message t=5].
            for (i in items.indices) {
                if (items[i].item is Message) {
                    val msg = items[i].item as Message
                    if (msg.timeStamp!! <= newMsg.timeStamp!!) {
                        val show = DateFormatter.isSameDay(newMsg.timeStamp, msg.timeStamp)

                        // On the same day, the message goes directly before the older message and
                        // inside that day's existing header.
                        if (show) {
                            items.add(i, Wrapper(newMsg))
                        } else {
                            if (i < 1) {
                                continue
                            }
                            // add message item then add day item
                            items.add(i - 1, Wrapper(newMsg))
                            items.add(i - 1, Wrapper(Date(newMsg.timeStamp
                                ?: System.currentTimeMillis())))
                        }
                        notifyItemRangeInserted(if (show) i else i - 1, if (show) 1 else 2)
                        return
                    }
                }
            }
        }
    }

    /**
     * Headers are never deleted on their own. A message row also takes its header with it when it
     * was the only message of its day.
     */
    fun performRealSingleDelete(position: Int) {
        val wrapper = items[position]
        if (wrapper.item is Date) {
            return
        }

        // A list of just one header and one message is emptied completely.
        if (position == 1 && items.size == 2) {
            // clean all
            items.clear()
            notifyDataSetChanged()
            return
        }

        if (items.size > 2) {
            if (position > 0 && position < items.size - 1) {

                // If another message comes before this one, it belongs to the same day, so only
                // this row goes.
                val prevWrapper = items[position - 1]
                if (prevWrapper.item is Message) {
                    items.remove(wrapper)
                    notifyItemRemoved(position)
                    notifyItemRangeChanged(position, items.size - position)
                    return
                }

                // The previous row is a header here, and a message right after it means the day
                // still has other messages.
                val nextWrapper = items[position + 1]
                if (nextWrapper.item is Message) {
                    items.remove(wrapper)
                    notifyItemRemoved(position)
                    notifyItemRangeChanged(position, items.size - position)
                    return
                }

                // remove two
                items.remove(prevWrapper)
                items.remove(wrapper)
                notifyItemRangeRemoved(position - 1, 2)
                notifyItemRangeChanged(position - 1, items.size - position + 1)
            } else if (position == items.size - 1) {
                // The last day's only message takes its header with it.
                val prevWrapper = items[position - 1]
                if (prevWrapper.item is Date) {
                    items.remove(prevWrapper)
                    items.remove(wrapper)
                    notifyItemRangeRemoved(position - 1, 2)
                    return
                }
                items.remove(wrapper)
                notifyItemRemoved(position)
                notifyItemRangeChanged(position, items.size - position)
            }
        }
    }

    /**
     * A message counts as a duplicate when msgCrc, timeStamp and sender all match a message
     * already in the list.
     */
    private fun checkDuplicate(newMsg: Message): Boolean {
        for (wrapper in items) {
            val data = wrapper.item
            if (data is Message) {
                val msg = data as Message
                if (msg.msgCrc == newMsg.msgCrc && msg.timeStamp == newMsg.timeStamp && msg.sender == newMsg.sender) {
                    // duplicate
                    return true
                }
            }
        }
        return false
    }

    /**
     * Expects messages already sorted in display order. It adds a header before the first message
     * and before each message whose day differs from the one before it.
     */
    private fun generateDateHeaders(messages: List<Message>) {
        for (i in messages.indices) {
            val msg: Message = messages[i]

            // only two check needed
            // 1. If it's first normal message item, then show date header
            // 2. If previous message item is not on the same day, then show date header
            if (i == 0) {
                items.add(Wrapper(Date(msg.timeStamp
                    ?: System.currentTimeMillis())))
            } else {
                val prevMessage = messages[i - 1]
                if (!DateFormatter.isSameDay(msg.timeStamp, prevMessage.timeStamp)) {
                    items.add(Wrapper(Date(msg.timeStamp ?: System.currentTimeMillis())))
                }
            }
            items.add(Wrapper(msg))
        }

    }

    /**
     * Scans upward from the end and skips headers, so it returns the timestamp of the bottom
     * message, or null when there are no messages.
     */
    fun getMinTimeOfBottom(): Long? {
        for (i in items.size - 1 downTo 0) {
            val wrapper = items[i]
            if (wrapper.item is Message) {
                val msg = wrapper.item as Message
                return msg.timeStamp
            }
        }

        return null
    }

    inner class NormalViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(ResourceIds.tv_greetings_list_item_name)
        val msg: TextView = itemView.findViewById(ResourceIds.tv_greetings_list_item_msg)
        val avatar: CircleImageView = itemView.findViewById(ResourceIds.iv_greetings_list_item_avatar)
        val accept: TextView = itemView.findViewById(ResourceIds.tv_greetings_list_item_accept)
        val accepted: TextView = itemView.findViewById(ResourceIds.tv_greetings_list_item_accepted)
    }

    inner class DateHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val date: TextView = itemView.findViewById(ResourceIds.tv_greetings_list_item_date_header)
    }

    /**
     * Lets Message and Date entries share one list. The row type is decided by checking the type
     * of item.
     */
    inner class Wrapper<DATA>(val item: DATA)

    interface GreetingsItemClickListener {
        fun onLongClick(v: View, position: Int)
        fun onClick(position: Int)
    }
}
