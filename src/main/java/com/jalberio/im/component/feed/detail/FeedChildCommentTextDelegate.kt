/*
 * Binds a text child comment in the feed detail list. The parent delegate fills the common comment
 * views first, then the message text is rendered into a link-capable text view. Click and
 * long-click on that text are forwarded by adapter position to the one registered callback, so
 * taps do nothing until a callback is registered.
 */
package com.jalberio.im.component.feed.detail

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import app.res2.LayoutRes2
import app.res2.ResourceIds
import com.jalberio.im.component.commonui.textview.link.LinkTextView
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.extension.activity
import com.jalberio.im.component.utils.extension.setFeedMessageText
import com.jalberio.library.camera.setOnDebouncedClickListener

class FeedChildCommentTextDelegate : FeedCommonChildCommentsDelegate() {

    var callBackChildCommentText: ChildCommentTextBubbleCallback? = null

    fun registerTextClickCallBack(callBackChildCommentText: ChildCommentTextBubbleCallback) {
        this.callBackChildCommentText = callBackChildCommentText
    }

    override fun onBindViewHolder(holder: AbsFeedDetailViewHolder, item: Message) {
        // The guard skips binding when the position is outside adapterItems; the text then comes
        // from adapterItems at the holder's position, while the parent binding uses the passed
        // item.
        if (adapterItems.isNotEmpty() && adapterItems.size > holder.absoluteAdapterPosition) {
            val data = adapterItems[holder.absoluteAdapterPosition] as Message
            super.onBindViewHolder(holder, item)
            updateContent(holder, data)
        }
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): AbsFeedDetailViewHolder {
        val root = LayoutInflater.from(parent.context).inflate(LayoutRes2.item_feed_child_text_comment, parent, false)
        return ViewHolder(root)
    }

    fun updateContent(holder: AbsFeedDetailViewHolder, item: Message) {
        val content = (holder as ViewHolder).content
        // Throws if the row's view cannot be resolved to an activity, so the row must be shown
        // inside one.
        val activity = holder.itemView.activity!!
        setFeedMessageText(activity, content, item)
        content.setOnDebouncedClickListener {
            // The position is read at click time rather than bind time, so it stays correct after
            // rows move.
            callBackChildCommentText?.onChildTextClick(holder.absoluteAdapterPosition)
        }
        content.setOnLongClickListener {
            callBackChildCommentText?.onChildTextLongClick(holder.absoluteAdapterPosition)
            // Returning true consumes the long press, so no click is delivered after it.
            true
        }
    }

    inner class ViewHolder(itemView: View) : AbsFeedDetailViewHolder(itemView) {
        val content: LinkTextView = itemView.findViewById(ResourceIds.tv_feed_comment_content_text)
    }

    interface ChildCommentTextBubbleCallback {
        fun onChildTextClick(position: Int)
        fun onChildTextLongClick(position: Int)
    }
}
