/*
 * Shows a horizontal strip of avatars for peers that are checked elsewhere, driven by events on an
 * event bus. Every constructor sets up a horizontal layout, the adapter, vertical spacing and the
 * event subscription, which needs the context to be a LifecycleOwner. selectedIds is the shared
 * state: when it is not empty, it holds a -1 placeholder at each end with peer ids between them.
 * addPeer, removePeer and removeAt keep that shape and send matching adapter notifications.
 * Tapping an avatar posts its id and removes it, and once the list empties the size event posts 0.
 */
package com.jalberio.im.component.group

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.res2.ColorIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.invokeThrottled
import com.jalberio.im.component.utils.extension.loadAvatar
import com.jalberio.im.component.utils.extension.observeEvent
import java.util.Objects

class GroupAvatarBar : RecyclerView {

    /**
     * This list backs the adapter. It is either empty or [-1, ids..., -1], and each index equals
     * its adapter position.
     */
    private var selectedIds: ArrayList<Int> = ArrayList()

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        overScrollMode = OVER_SCROLL_NEVER
        layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        adapter = ItemAdapter()
        addItemDecoration(ItemSpacingDecoration())
        observeContactChoosing()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        overScrollMode = OVER_SCROLL_NEVER
        layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        adapter = ItemAdapter()
        addItemDecoration(ItemSpacingDecoration())
        observeContactChoosing()
    }
    constructor(context: Context) : super(context) {
        overScrollMode = OVER_SCROLL_NEVER
        layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        adapter = ItemAdapter()
        addItemDecoration(ItemSpacingDecoration())
        observeContactChoosing()
    }

    /**
     * A checked contact is added and an unchecked one removed, and a null event is ignored. The
     * context cast throws unless the context is a LifecycleOwner.
     */
    private fun observeContactChoosing() {
        (context as LifecycleOwner).observeEvent(
            "event_group_choosing_item_checked",
            Contact::class.java
        ) { contact ->
            contact ?: return@observeEvent
            if (contact.isChecked) {
                addPeer(contact.peerId!!)
            } else {
                removePeer(contact.peerId!!)
            }
        }
    }

    /**
     * Adds 12dp above and below each item, giving every cell the same vertical space in the strip.
     */
    class ItemSpacingDecoration : ItemDecoration() {
        override fun getItemOffsets(rect: Rect, view: View, parent: RecyclerView, state: State) {
            super.getItemOffsets(rect, view, parent, state)
            val padding = 12.dpToPx()
            rect.top = padding
            rect.bottom = padding
        }
    }

    inner class ItemAdapter : Adapter<RecyclerView.ViewHolder>() {
        var contactType = 0
        val spacerType = 1
        override fun getItemCount(): Int {
            return selectedIds.size
        }

        override fun getItemViewType(position: Int): Int {
            // The two ends are always the -1 placeholders, drawn as blank spacers. For [-1, 7,
            // -1], positions 0 and 2 are spacers and position 1 is an avatar.
            return if (position == 0 || position == itemCount - 1) {
                spacerType
            } else {
                contactType
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Spacer cells have nothing to bind.
            if (holder !is AvatarViewHolder) return
            (holder.itemView.context as LifecycleOwner).loadAvatar(
                holder.avatar,
                selectedIds[position]
            )
            holder.itemView.invokeThrottled {
                // The position is read at click time rather than at bind time, because earlier
                // removals shift the items. A negative value means the holder no longer has an
                // adapter position.
                val clickedPosition = holder.absoluteAdapterPosition
                if (clickedPosition < 0) return@invokeThrottled
                // Posts the tapped peer id with no delay, before the id is removed from the list.
                LiveEventBus.get("event_group_bar_item_clicked", Int::class.javaObjectType)
                    .postDelay(selectedIds[clickedPosition], 0L)
                removeAt(clickedPosition)
                // The list only becomes empty when the last peer is tapped, because removeAt also
                // clears both placeholders.
                if (selectedIds.isEmpty()) {
                    LiveEventBus.get("event_group_choosing_item_size", Int::class.javaObjectType).postDelay(0, 0L)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            if (viewType == spacerType) {
                // A spacer is a transparent view, 10dp wide and 60dp tall. A new View has no
                // layout params, so they are normally created in the else branch.
                val spacerView = View(parent.context)
                var layoutParams = spacerView.layoutParams
                if (layoutParams != null) {
                    layoutParams.width = 10.dpToPx()
                    layoutParams.height = 60.dpToPx()
                } else {
                    layoutParams =
                        ViewGroup.LayoutParams(10.dpToPx(), 60.dpToPx())
                }
                spacerView.layoutParams = layoutParams
                spacerView.background = ContextCompat.getDrawable(parent.context, ColorIds.transparent)
                return SpacerViewHolder(spacerView)
            } else {
                val rootView =
                    LayoutInflater.from(parent.context).inflate(LayoutRes2.item_group_avar_bar, parent, false)
                return AvatarViewHolder(Objects.requireNonNull(rootView))
            }
        }

        inner class SpacerViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView)

        inner class AvatarViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
            val avatar: ImageView = itemView.findViewById(ResourceIds.iv_item_group_avatar_list)
        }
    }

    /**
     * The first add builds [-1, id, -1] and inserts three items. Later adds skip duplicates and
     * put the id just before the trailing placeholder. For example, adding 8 to [-1, 5, -1] gives
     * [-1, 5, 8, -1] and notifies an insertion at position 2 (size 4 minus 2).
     */
    fun addPeer(peerId: Int) {
        // 第一次添加的时候，初次化
        if (selectedIds.isNullOrEmpty()) {
            selectedIds = ArrayList()
            // 占位
            selectedIds.add(0, -1)
            selectedIds.add(peerId)
            selectedIds.add(-1)
            adapter?.notifyItemRangeInserted(0, 3)
        } else {
            if (!selectedIds.contains(peerId)) {
                selectedIds.add(selectedIds.size - 1, peerId)
                adapter?.notifyItemInserted(selectedIds.size - 2)
            }
        }
    }

    fun removePeer(peerId: Int) {
        if (selectedIds.isNullOrEmpty()) {
            return
        }

        val index = selectedIds.indexOf(peerId)
        if (index < 0) {
            return
        }
        // Size 3 means only one peer is left between the placeholders, so the whole list is
        // emptied instead of leaving two bare spacers.
        if (selectedIds.size == 3) {
            selectedIds.clear()
            adapter?.notifyItemRangeRemoved(0, 3)
        } else {
            // remove(peerId) deletes by value, not by index, and the index found above is the
            // position reported to the adapter.
            selectedIds.remove(peerId)
            adapter?.notifyItemRemoved(index)
        }
    }

    /**
     * Removes by adapter position and is called from the avatar click. As in removePeer, removing
     * the last peer also clears both placeholders.
     */
    fun removeAt(position: Int) {
        if (selectedIds.isNullOrEmpty() || position < 0) {
            return
        }

        if (selectedIds.size == 3) {
            selectedIds.clear()
            adapter?.notifyItemRangeRemoved(0, 3)
        } else {
            selectedIds.removeAt(position)
            adapter?.notifyItemRemoved(position)
        }
    }
}
