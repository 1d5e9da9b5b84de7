/*
 * Binds a feed detail row that shows a parent comment as text. onBindViewHolder takes the Message
 * from adapterItems at the holder's current position and lets the base delegate bind the shared
 * parts. updateContent then fills the LinkTextView and forwards taps and long presses, with the
 * row's position, to the callback from registerTextClickCallBack; while no callback is set, both
 * gestures do nothing.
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

class FeedParentCommentTextDelegate : FeedCommonParentCommentsDelegate() {

    var callBackParentCommentText: ParentCommentTextBubbleCallback? = null

    fun registerTextClickCallBack(callBackParentCommentText: ParentCommentTextBubbleCallback) {
        this.callBackParentCommentText=callBackParentCommentText
    }

    /**
     * The item argument is ignored and the row is read again from adapterItems. Binding is skipped
     * when the list is null or empty, or when the position is past its end.
     */
    override fun onBindViewHolder(holder: AbsFeedDetailViewHolder, item: Message) {
        if (adapterItems.isNullOrEmpty()){
            return
        }

        if (adapterItems.size>holder.absoluteAdapterPosition){
            val messageItem=adapterItems[holder.absoluteAdapterPosition] as Message
            super.onBindViewHolder(holder, messageItem)
            updateContent(holder,messageItem)
        }
    }


    override fun onCreateViewHolder(
        context: Context,
        parent: ViewGroup
    ): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(LayoutRes2.item_feed_parent_text_comment, parent, false)
        return ViewHolder(itemView)
    }

    inner class ViewHolder(itemView: View) : AbsFeedDetailViewHolder(itemView) {
        val content: LinkTextView = itemView.findViewById(ResourceIds.tv_feed_comment_content_text)
    }


    /**
     * The holder must be this delegate's ViewHolder and its view must resolve to an activity,
     * otherwise the cast or the !! throws.
     */
    fun updateContent(holder: AbsFeedDetailViewHolder, item: Message) {
        val content=(holder as ViewHolder).content
        setFeedMessageText(holder.itemView.activity!!, content, item)
        content.setOnDebouncedClickListener {
            callBackParentCommentText?.onParentTextClick(holder.absoluteAdapterPosition)
        }
        content.setOnLongClickListener {
            callBackParentCommentText?.onParentTextLongClick(holder.absoluteAdapterPosition)
            // Returning true consumes the long press, so a click is not also delivered when the
            // finger lifts.
            true
        }
    }

    interface ParentCommentTextBubbleCallback{
        fun onParentTextLongClick(position: Int)
        fun onParentTextClick(position: Int)
    }
}
