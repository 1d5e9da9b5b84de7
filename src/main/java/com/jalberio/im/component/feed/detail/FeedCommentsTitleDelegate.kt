/*
 * Supplies the header row that titles the comments section of the feed detail list, inflating a
 * fixed layout.
 */
package com.jalberio.im.component.feed.detail

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewDelegate
import app.res2.LayoutRes2
import com.jalberio.im.component.message.data.Message

class FeedCommentsTitleDelegate : ItemViewDelegate<Message, FeedCommentsTitleDelegate.ViewHolder>() {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val root = LayoutInflater.from(parent.context).inflate(LayoutRes2.item_feed_comments_title, parent, false)
        return ViewHolder(root)
    }

    /**
     * Nothing is bound: the row takes no data from its message, so the layout shows as inflated.
     */
    override fun onBindViewHolder(holder: ViewHolder, item: Message) {
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
