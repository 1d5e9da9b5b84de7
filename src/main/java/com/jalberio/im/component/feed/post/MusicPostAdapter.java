/*
 * Fills a feed row for a music post, adding a rounded cover image, an ellipsized track name and a
 * formatted file size on top of the post binding inherited from PostItemBinder. Creating a holder
 * inflates the music layout into a MusicViewHolder, and each bind re-reads the Message from the
 * adapter's list by the holder's position. Taps on the rounded container report that position
 * through musicClickListener, which is checked at bind time and read again when the tap happens.
 */
package com.jalberio.im.component.feed.post;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalberio.im.component.feed.data.FeedDataPost;
import com.jalberio.im.component.feed.data.file.FeedDataFile;
import com.jalberio.im.component.message.data.ChatContent;
import com.jalberio.im.component.message.data.ContentComplexData;
import com.jalberio.im.component.message.data.Message;
import com.jalberio.im.component.message.view.MessageImageView;
import com.jalberio.im.component.utils.DimensionUtils;
import com.jalberio.im.component.utils.FileCacheManager;
import com.jalberio.im.component.utils.extension.CommonExtKt;
import com.jalberio.im.component.utils.extension.CommunityExtKt;
import com.jalberio.im.component.utils.extension.ComponentExtKt;

import org.jetbrains.annotations.NotNull;

import java.util.Objects;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

public final class MusicPostAdapter extends PostItemBinder {

    /**
     * If this is null when a row is bound, that row gets no tap handler, so set it before binding.
     */
    public OnMusicClickListener musicClickListener;

    public interface OnMusicClickListener {
        void onMusicClick(int position);
    }

    public final void setOnItemClickListener(@NotNull OnMusicClickListener listener) {
        musicClickListener = listener;
    }

    @Override
    public void bindItem(@NotNull PostViewHolder holder, @NotNull Message message) {
        // The guard skips rows whose position is not below the list size; for example, with 2
        // items a holder at position 2 is not rebound.
        if (this.getAdapterItems() != null && !this.getAdapterItems().isEmpty() && this.getAdapterItems().size() > holder.getAbsoluteAdapterPosition()) {
            // The passed message is replaced by the adapter's own entry at this position.
            message = (Message) this.getAdapterItems().get(holder.getAbsoluteAdapterPosition());
            super.bindItem(holder, message);
            bindMusicIcon(holder, message);
            bindMusicText(holder, message);
            setupClickListener(holder);
        }
    }

    public final void setupClickListener(@NotNull PostViewHolder holder) {
        // The cast requires holders created by this adapter's onCreateViewHolder.
        MusicViewHolder musicHolder = (MusicViewHolder) holder;
        if (musicClickListener == null) {
            return;
        }
        musicHolder.getContainer().setOnClickListener(v -> {
            // The listener is read again at click time.
            OnMusicClickListener listener = musicClickListener;
            if (listener != null) {
                // The position is taken at tap time rather than captured at bind, so moved rows
                // report their current index.
                listener.onMusicClick(musicHolder.getAbsoluteAdapterPosition());
            }
        });
    }

    public final void bindMusicIcon(@NotNull PostViewHolder holder, @NotNull Message message) {
        MusicViewHolder musicHolder = (MusicViewHolder) holder;
        // The container corners are rounded by dpToPx(8) and the icon's by dpToPx(24). The image
        // is loaded after the outlines are set.
        ComponentExtKt.setRoundCornerOutline(musicHolder.getContainer(), CommonExtKt.dpToPx(8));
        ComponentExtKt.setRoundCornerOutline(musicHolder.getIcon(), CommonExtKt.dpToPx(24));
        CommunityExtKt.loadFeedImage(message, musicHolder.getIcon());
    }

    public final void bindMusicText(@NotNull PostViewHolder holder, @NotNull Message message) {
        // A null at any step from content down to file leaves file null. The name then gets null
        // text, and a null size is passed to the formatter.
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

        MusicViewHolder musicHolder = (MusicViewHolder) holder;
        TextView nameView = musicHolder.getName2();
        // The name gets a narrower limit than in file posts: screen width less dpToPx(175). With
        // 1080 px and dpToPx(175) giving 525, the limit is 555 px.
        ComponentExtKt.setEllipsizedText(nameView, file != null ? file.getName() : null, DimensionUtils.INSTANCE.getScreenWidth() - CommonExtKt.dpToPx(175));
        // The file size is boxed to a Long so that a missing file can pass null to
        // formatBinarySize.
        musicHolder.getDesc().setText(FileCacheManager.INSTANCE.formatBinarySize(file != null ? Long.valueOf(file.getFileSize()) : null));
    }

    /**
     * Inner class, so each holder keeps a reference to its adapter. Its views are found after the
     * base holder's shared lookups.
     */
    public final class MusicViewHolder extends PostViewHolder {
        public final MessageImageView icon;
        public final TextView name;
        public final TextView desc;
        public final View container;

        public View getContainer() {
            return this.container;
        }

        public MessageImageView getIcon() {
            return this.icon;
        }

        public TextView getName2() {
            return this.name;
        }

        public TextView getDesc() {
            return this.desc;
        }

        public MusicViewHolder(@NotNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(ResourceIds.iv_msg_list_right_item_music_icon);
            name = itemView.findViewById(ResourceIds.tv_msg_list_right_item_music_name);
            desc = itemView.findViewById(ResourceIds.tv_msg_list_right_item_music_desc);
            container = itemView.findViewById(ResourceIds.view_feed_post_item_music_container);
        }
    }

    @NotNull
    @Override
    public PostViewHolder onCreateViewHolder(@NotNull Context context, @NotNull ViewGroup parent) {
        // Uses the parent's context, and attachToRoot false leaves attaching to RecyclerView.
        return new MusicViewHolder(Objects.requireNonNull(LayoutInflater.from(parent.getContext()).inflate(LayoutRes2.item_feed_post_music, parent, false)));
    }

    @Override
    public void onBindViewHolder(@NotNull PostViewHolder holder, @NotNull Message item) {
        // bindItem ignores item and reads the list entry at the holder's position.
        bindItem((PostViewHolder) holder, (Message) item);
    }
}
