/*
 * Shows emojis as tappable text cells in a RecyclerView and reports the tapped emoji's string to
 * an optional listener.
 */
package com.jalberio.im.component.message.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.res2.LayoutRes2
import app.res2.ResourceIds
import com.jalberio.im.component.message.data.EmojiIcon

class EmojiAdapter : RecyclerView.Adapter<EmojiAdapter.EmojiViewHolder>() {

    /**
     * Replacing this list does not refresh the view by itself; the caller must notify the adapter.
     */
    var datas: List<EmojiIcon>? = null
    var itemClickListener: ItemClickListener? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EmojiViewHolder {
        return EmojiViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(LayoutRes2.item_message_emoji_list, parent, false)
        )
    }

    // Nine extra blank cells pad the grid after the emojis
    override fun getItemCount(): Int {
        return (datas?.size ?: 0) + 9
    }

    override fun onBindViewHolder(holder: EmojiViewHolder, position: Int) {
        val data = datas ?: return
        // Positions at or beyond the list size are the padding cells.
        if (position < data.size) {
            holder.icon.text = data[position].value
            holder.icon.setOnClickListener {
                // The list is read at click time, using the position captured at bind.
                itemClickListener?.onEmojiClick(datas!![position].value)
            }
        } else {
            // Clearing the text and the listener keeps a recycled holder from showing or firing a
            // previous emoji.
            holder.icon.text = ""
            holder.icon.setOnClickListener(null)
        }
    }

    inner class EmojiViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: TextView = itemView.findViewById(ResourceIds.tv_message_emoji_list_item)

    }

    interface ItemClickListener {
        fun onEmojiClick(value: String)
    }
}
