/*
 * Shows a feed post that has only the parts FeedPostCommonDelegate binds, with no attachment views
 * of its own. It inflates the text layout and, on bind, hands the common binding the message found
 * at the holder's current position.
 */
package com.jalberio.im.component.feed.post

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.res2.LayoutRes2
import com.jalberio.im.component.message.data.Message

class FeedPostTextDelegate : FeedPostCommonDelegate() {

    inner class ViewHolder(itemView: View) : AbsFeedPostViewHolder(itemView)

    override fun onBindViewHolder(holder: AbsFeedPostViewHolder, item: Message) {

        val adapterItems = adapterItems
        // Bind the item currently at the holder's position, not the one passed in
        if (!adapterItems.isNullOrEmpty() && adapterItems.size > holder.absoluteAdapterPosition) {
            // This is skipped when the position falls outside adapterItems.
            super.onBindViewHolder(holder, adapterItems[holder.absoluteAdapterPosition] as Message)
        }
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): AbsFeedPostViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(LayoutRes2.item_feed_post_text, parent, false)
        return ViewHolder(view)
    }
}
