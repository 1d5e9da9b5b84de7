/*
 * Fills a feed row for a post that carries a file, adding a file icon, an ellipsized file name and
 * a tap handler on top of the post binding inherited from PostItemBinder. onCreateViewHolder
 * inflates the file layout into a FileViewHolder, and onBindViewHolder passes each holder to
 * bindItem. bindItem looks the Message up again in the adapter's list by the holder's position.
 * The click listener field is read once at bind time, to decide whether to install a handler, and
 * again on every tap.
 */
package com.jalberio.im.component.feed.post;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalberio.im.component.feed.data.FeedDataPost;
import com.jalberio.im.component.feed.data.file.FeedDataFile;
import com.jalberio.im.component.message.data.ChatContent;
import com.jalberio.im.component.message.data.ContentComplexData;
import com.jalberio.im.component.message.data.Message;
import com.jalberio.im.component.utils.DimensionUtils;
import com.jalberio.im.component.utils.extension.CommonExtKt;
import com.jalberio.im.component.utils.extension.CommunityExtKt;
import com.jalberio.im.component.utils.extension.ComponentExtKt;

import org.jetbrains.annotations.NotNull;

import java.util.Objects;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

public final class FilePostAdapter extends PostItemBinder {

    /**
     * Public and mutable. Rows bound while this is null get no click handler from
     * setupClickListener, so set it before binding.
     */
    public OnFileClickListener fileClickListener;

    public interface OnFileClickListener {
        void onFileClick(int position);
    }

    public final void setOnItemClickListener(@NotNull OnFileClickListener listener) {
        fileClickListener = listener;
    }

    @Override
    public void bindItem(@NotNull PostViewHolder holder, @NotNull Message message) {
        // Binding is skipped when the list is null, empty or not longer than the holder's
        // position; with 3 items, a holder at position 3 is left unchanged.
        if (this.getAdapterItems() != null && !this.getAdapterItems().isEmpty() && this.getAdapterItems().size() > holder.getAbsoluteAdapterPosition()) {
            // The message argument is replaced by the list entry at the holder's position, so the
            // row reflects the adapter's own list.
            message = (Message) this.getAdapterItems().get(holder.getAbsoluteAdapterPosition());
            // The file steps after the shared binding cast the holder to FileViewHolder, so
            // holders must come from this adapter's onCreateViewHolder.
            super.bindItem(holder, message);
            this.bindImage(holder, message);
            this.bindFileName(holder, message);
            this.setupClickListener(holder);
        }
    }

    public final void setupClickListener(PostViewHolder holder) {
        FileViewHolder fileHolder = (FileViewHolder) holder;
        if (fileClickListener == null) {
            return;
        }
        // The position is read when the tap happens, so it follows the row if items have moved
        // since binding.
        fileHolder.getContainer().setOnClickListener((view) -> {
            // The listener is read again at click time.
            OnFileClickListener listener = fileClickListener;
            if (listener != null) {
                listener.onFileClick(fileHolder.getAbsoluteAdapterPosition());
            }
        });
    }

    public final void bindImage(PostViewHolder holder, Message message) {
        CommunityExtKt.setFeedFileIcon(((FileViewHolder) holder).getIcon(), message);
    }

    public final void bindFileName(PostViewHolder holder, Message message) {
        // A null content, complex data, feed post or file leaves file null, and the name view then
        // gets null text.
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

        TextView fileNameView = ((FileViewHolder) holder).getFileName();
        // The width limit is the screen width less dpToPx(108). With a 1080 px screen and
        // dpToPx(108) giving 324, the name is ellipsized to 756 px.
        ComponentExtKt.setEllipsizedText(fileNameView, file != null ? file.getName() : null, DimensionUtils.INSTANCE.getScreenWidth() - CommonExtKt.dpToPx(108));
    }

    public final class FileViewHolder extends PostViewHolder {
        public final ImageView icon;
        public final TextView fileName;
        public final View container;

        public View getContainer() {
            return this.container;
        }

        public ImageView getIcon() {
            return this.icon;
        }

        public TextView getFileName() {
            return this.fileName;
        }

        public FileViewHolder(@NotNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(ResourceIds.iv_feed_post_item_file_icon);
            fileName = itemView.findViewById(ResourceIds.tv_activity_new_post_files_name);
            container = itemView.findViewById(ResourceIds.view_feed_post_item_file_container);
        }
    }

    @NotNull
    @Override
    public PostViewHolder onCreateViewHolder(@NotNull Context context, @NotNull ViewGroup parent) {
        // Inflates with the parent's context, not the context argument, and with attachToRoot
        // false because RecyclerView attaches the row itself.
        return new FileViewHolder(Objects.requireNonNull(LayoutInflater.from(parent.getContext()).inflate(LayoutRes2.item_feed_post_file, parent, false)));
    }

    @Override
    public void onBindViewHolder(@NotNull PostViewHolder holder, @NotNull Message item) {
        bindItem((PostViewHolder) holder, (Message) item);
    }
}
