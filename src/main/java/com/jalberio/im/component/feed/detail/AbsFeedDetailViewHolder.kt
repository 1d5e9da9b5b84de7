/*
 * Holds the view references shared by every feed comment row, looked up once when the holder is
 * built so the child-comment delegates can bind author, date, comment and like views without
 * repeated lookups.
 */
package com.jalberio.im.component.feed.detail

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.res2.ResourceIds
import com.jalberio.im.component.feed.view.FeedChildCommentNamesView

abstract class AbsFeedDetailViewHolder(
    itemView: View
) : RecyclerView.ViewHolder(itemView) {
    /**
     * Each id must exist in every layout given to a subclass: a missing view makes findViewById
     * return null, and assigning that to these non-null properties throws while the holder is
     * constructed.
     */
    val nameContainer: FeedChildCommentNamesView = itemView.findViewById(ResourceIds.view_feed_comment_names_container)
    val avatar: ImageView = itemView.findViewById(ResourceIds.iv_feed_comment_avatar)
    val name: TextView = itemView.findViewById(ResourceIds.tv_feed_comment_name)
    val date: TextView = itemView.findViewById(ResourceIds.tv_feed_comment_date_time)
    val comment: View = itemView.findViewById(ResourceIds.iv_feed_comment_icon)
    val like: View = itemView.findViewById(ResourceIds.iv_feed_comment_like_icon)
    val likeContainer: View = itemView.findViewById(ResourceIds.iv_feed_comment_like_container)
    val likeCount: TextView = itemView.findViewById(ResourceIds.tv_feed_comment_like_count)
}
