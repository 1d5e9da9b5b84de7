/*
 * Base row holder for the feed post binders; it looks up the views every post layout shares, such
 * as avatar, name, timestamp, settings icon, expandable text, date, location and actions bar.
 * Subclass holders call this constructor first and then find their own type-specific views in the
 * same inflated row.
 */
package com.jalberio.im.component.feed.post;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalberio.im.component.commonui.textview.ExpandableTextView;
import com.jalberio.im.component.feed.view.FeedListItemActionsBarView;

import app.res2.ResourceIds;

public abstract class PostViewHolder extends RecyclerView.ViewHolder {

    /**
     * The fields are public and reassignable, while the getters below are final.
     */
    public ImageView avatar;
    public TextView timestamp;
    public TextView name;
    public ImageView settings;
    public ExpandableTextView content;
    public TextView date;
    public TextView location;
    public FeedListItemActionsBarView actionsBar;

    public PostViewHolder(View feedView) {
        super(feedView);

        // Each lookup runs once per holder. A layout without one of these ids leaves that field
        // null, because findViewById returns null for an unknown id.
        avatar = feedView.findViewById(ResourceIds.iv_feed_post_item_avatar);
        timestamp = feedView.findViewById(ResourceIds.iv_feed_post_item_timestamp);
        name = feedView.findViewById(ResourceIds.iv_feed_post_item_name);
        settings = feedView.findViewById(ResourceIds.iv_feed_post_item_setting);
        content = feedView.findViewById(ResourceIds.iv_feed_post_item_content_text);
        date = feedView.findViewById(ResourceIds.iv_feed_post_item_date);
        location = feedView.findViewById(ResourceIds.iv_feed_post_item_location);
        actionsBar = feedView.findViewById(ResourceIds.view_feed_post_item_actions);
    }

    public final FeedListItemActionsBarView getActionsBar() {
        return actionsBar;
    }

    public final ExpandableTextView getContent() {
        return content;
    }

    public final TextView getLocation() {
        return location;
    }

    public final ImageView getSettings() {
        return settings;
    }

    public final TextView getTimestamp() {
        return timestamp;
    }

    public final TextView getDate() {
        return date;
    }

    public final ImageView getAvatar() {
        return avatar;
    }

    public final TextView getName() {
        return name;
    }
}
