/*
 * Fills a feed row for a video post: it loads a preview image, sizes and rounds the surrounding
 * container, shows the duration, and wires a tap handler, all after the post binding inherited
 * from PostItemBinder. onCreateViewHolder builds a VideoViewHolder from the video layout. Each
 * bind re-reads the Message from the adapter list by holder position. Taps report the holder's
 * current position through videoClickListener, which must be set before binding for rows to get a
 * handler.
 */
package com.jalberio.im.component.feed.post;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalberio.im.component.album.tools.DateUtils;
import com.jalberio.im.component.feed.data.FeedDataPost;
import com.jalberio.im.component.feed.data.file.FeedDataFile;
import com.jalberio.im.component.message.data.ChatContent;
import com.jalberio.im.component.message.data.ContentComplexData;
import com.jalberio.im.component.message.data.Message;
import com.jalberio.im.component.message.view.MessageImageView;
import com.jalberio.im.component.utils.extension.CommonExtKt;
import com.jalberio.im.component.utils.extension.CommunityExtKt;
import com.jalberio.im.component.utils.extension.ComponentExtKt;

import org.jetbrains.annotations.NotNull;

import java.util.Objects;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

public final class VideoPostAdapter extends PostItemBinder {

    /**
     * Checked at bind time, to decide whether to attach a handler, and again inside the handler
     * when tapped.
     */
    public OnVideoClickListener videoClickListener;

    public interface OnVideoClickListener {
        void onVideoClick(int position);
    }

    public final void setOnItemClickListener(@NotNull OnVideoClickListener listener) {
        videoClickListener = listener;
    }

    @Override
    public void bindItem(@NotNull PostViewHolder holder, @NotNull Message message) {
        // Rows at or past the end of the adapter list are skipped; with 4 items, position 4 is not
        // bound.
        if (this.getAdapterItems() != null && !this.getAdapterItems().isEmpty() && this.getAdapterItems().size() > holder.getAbsoluteAdapterPosition()) {
            // The caller's message is replaced by the adapter's entry for this position.
            message = (Message) this.getAdapterItems().get(holder.getAbsoluteAdapterPosition());
            super.bindItem(holder, message);
            // The image is bound before the duration and click handler, so the container already
            // has its size when the handler is attached.
            bindImage(holder, message);
            bindDuration(holder, message);
            setupClickListener(holder);
        }
    }

    public final void setupClickListener(@NotNull PostViewHolder holder) {
        VideoViewHolder videoHolder = (VideoViewHolder) holder;
        if (videoClickListener == null) {
            return;
        }
        videoHolder.getContainer().setOnClickListener(v -> {
            // The listener is read again at click time.
            OnVideoClickListener listener = videoClickListener;
            if (listener != null) {
                // The position is read at tap time, so a row that has moved since binding reports
                // its new index.
                listener.onVideoClick(videoHolder.getAbsoluteAdapterPosition());
            }
        });
    }

    /**
     * Casts to VideoViewHolder, so it must only receive holders created by this adapter.
     */
    private void bindImage(@NotNull PostViewHolder holder, @NotNull Message message) {
        VideoViewHolder videoHolder = (VideoViewHolder) holder;
        MessageImageView icon = videoHolder.getImage();
        // Loading runs before the container is sized, so any layout size this call gives the image
        // is the size copied below.
        CommunityExtKt.loadFeedImage(message, icon);
        ComponentExtKt.setRoundCornerOutline(videoHolder.getContainer(), CommonExtKt.dpToPx(8));
        // The container takes the size given to the image.
        videoHolder.getContainer().getLayoutParams().width = videoHolder.getImage().getLayoutParams().width;
        // The width and height are copied as raw layout values. For example, an image width of 600
        // px gives a 600 px container, and a constant such as MATCH_PARENT is copied as that
        // constant.
        videoHolder.getContainer().getLayoutParams().height = videoHolder.getImage().getLayoutParams().height;
    }

    public final void bindDuration(@NotNull PostViewHolder holder, @NotNull Message message) {
        // A null at any step from content to file leaves file null, and the duration then shows
        // the formatted value of 0L.
        FeedDataFile file = null;
        ChatContent content = message.getContent();
        if (content != null) {
            ContentComplexData complexData = content.getDataComplexRaw();
            if (complexData != null) {
                FeedDataPost feedPost = complexData.getDataFeedPost();
                if (feedPost != null) {
                    file = feedPost.getFile();
                }
            }
        }

        ((VideoViewHolder) holder).getDuration().setText(DateUtils.formatDurationTime(file != null ? file.getDuration() : 0L));
    }

    /**
     * Inner class holding the preview image, its container and the duration label, looked up once
     * after the shared base views.
     */
    public final class VideoViewHolder extends PostViewHolder {
        public final MessageImageView image;
        public final View container;
        public final TextView duration;

        public View getContainer() {
            return this.container;
        }

        public TextView getDuration() {
            return this.duration;
        }

        public MessageImageView getImage() {
            return this.image;
        }

        public VideoViewHolder(@NotNull View itemView) {
            super(itemView);
            image = itemView.findViewById(ResourceIds.iv_feed_post_item_content_image);
            container = itemView.findViewById(ResourceIds.view_feed_post_item_content_video_container);
            duration = itemView.findViewById(ResourceIds.iv_feed_post_item_content_duration);
        }
    }

    @NotNull
    @Override
    public PostViewHolder onCreateViewHolder(@NotNull Context context, @NotNull ViewGroup parent) {
        // Inflates the video layout using the parent's context, not the context argument, with
        // attachToRoot false.
        return new VideoViewHolder(Objects.requireNonNull(LayoutInflater.from(parent.getContext()).inflate(LayoutRes2.item_feed_post_video, parent, false)));
    }

    @Override
    public void onBindViewHolder(@NotNull PostViewHolder holder, @NotNull Message item) {
        // Delegates to bindItem, which binds the adapter's own entry at the holder's position
        // instead of item.
        bindItem((PostViewHolder) holder, (Message) item);
    }
}
