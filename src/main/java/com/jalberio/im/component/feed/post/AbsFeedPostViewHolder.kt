/*
 * Caches the shared child views of a feed post row, each looked up once by resource id when the
 * holder is built, so subclasses and binding code can reach them without searching the view tree
 * again.
 */
package com.jalberio.im.component.feed.post

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.res2.ResourceIds
import com.jalberio.im.component.commonui.textview.ExpandableTextView
import com.jalberio.im.component.feed.view.FeedListItemActionsBarView

/**
 * Each lookup runs in construction order against itemView; a field holds null if the inflated
 * layout has no view with that id.
 */
abstract class AbsFeedPostViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var avatar = itemView.findViewById<ImageView>(ResourceIds.iv_feed_post_item_avatar)
    var timestamp = itemView.findViewById<TextView>(ResourceIds.iv_feed_post_item_timestamp)
    var name = itemView.findViewById<TextView>(ResourceIds.iv_feed_post_item_name)
    var setting = itemView.findViewById<ImageView>(ResourceIds.iv_feed_post_item_setting)
    var content = itemView.findViewById<ExpandableTextView>(ResourceIds.iv_feed_post_item_content_text)
    var validDate = itemView.findViewById<TextView>(ResourceIds.iv_feed_post_item_date)
    var location = itemView.findViewById<TextView>(ResourceIds.iv_feed_post_item_location)
    var actions = itemView.findViewById<FeedListItemActionsBarView>(ResourceIds.view_feed_post_item_actions)
}
