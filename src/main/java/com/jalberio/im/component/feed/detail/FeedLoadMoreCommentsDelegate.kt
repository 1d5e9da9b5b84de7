/*
 * Shows a load-more row in the feed comment list. When the row is tapped, it passes the row's
 * current adapter position to the OnFeedLoadMoreClickCallback held in callback. The bound message
 * is not read, and the debounced listener is reattached on every bind.
 */
package com.jalberio.im.component.feed.detail

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewDelegate
import app.res2.LayoutRes2
import app.res2.ResourceIds
import com.jalberio.im.component.message.data.Message
import com.jalberio.library.camera.setOnDebouncedClickListener

class FeedLoadMoreCommentsDelegate : ItemViewDelegate<Message, FeedLoadMoreCommentsDelegate.ViewHolder>() {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Nullable because findViewById yields null when the inflated layout has no view with this
         * id.
         */
        val more: TextView? = itemView.findViewById(ResourceIds.tv_feed_comment_load_more)
    }

    interface OnFeedLoadMoreClickCallback {
        fun onFeedLoadMoreComments(position: Int)
    }

    var callback: OnFeedLoadMoreClickCallback? = null

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(LayoutRes2.item_feed_load_more_comments, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: Message) {
        // Attached to the whole row rather than the text view. The position is read at tap time,
        // and nothing happens while callback is null.
        holder.itemView.setOnDebouncedClickListener {
            callback?.onFeedLoadMoreComments(holder.absoluteAdapterPosition)
        }
    }


}
