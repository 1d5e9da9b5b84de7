/*
 * Holds the views shared by the comment rows, looked up once by id when a holder is built so the
 * binders can reach them through getters. The parent and child text and sticker holders extend it
 * and add their own content view lookup on top. A subclass's layout needs these ids for the fields
 * to be filled.
 */
package app.chat.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res2.ResourceIds;

import com.jalberio.im.component.feed.view.FeedChildCommentNamesView;

/**
 * Abstract, so each binder creates its own subclass matched to its layout.
 */
public abstract class FeedCommentViewHolder extends RecyclerView.ViewHolder {
    public final FeedChildCommentNamesView namesView;
    public final ImageView avatar;
    public final TextView nameText;
    public final View iconView;
    public final TextView dateTimeText;
    public final View likeIcon;
    public final View likeContainer;
    public final TextView likeCountText;

    public  FeedCommentViewHolder(View itemView) {
        super(itemView);
        // findViewById returns null for an id that the inflated layout lacks, so a layout without
        // one of these views leaves that field null and any binder using it must cope.
        namesView = itemView.findViewById(ResourceIds.view_feed_comment_names_container);
        avatar = itemView.findViewById(ResourceIds.iv_feed_comment_avatar);
        nameText = itemView.findViewById(ResourceIds.tv_feed_comment_name);
        iconView = itemView.findViewById(ResourceIds.iv_feed_comment_icon);
        dateTimeText = itemView.findViewById(ResourceIds.tv_feed_comment_date_time);
        likeIcon = itemView.findViewById(ResourceIds.iv_feed_comment_like_icon);
        likeContainer = itemView.findViewById(ResourceIds.iv_feed_comment_like_container);
        likeCountText = itemView.findViewById(ResourceIds.tv_feed_comment_like_count);;
    }


    public final View getIconView() {
        return iconView;
    }
    public final TextView getDateTimeText() {
        return dateTimeText;
    }
    public final View getLikeIcon() {
        return likeIcon;
    }
    public final View getLikeContainer() {
        return likeContainer;
    }
    public final TextView getLikeCountText() {
        return likeCountText;
    }

    public final FeedChildCommentNamesView getNamesView() {
        return namesView;
    }

    public final ImageView getAvatar() {
        return avatar;
    }

    public final TextView getName() {
        return nameText;
    }
}
