/*
 * Binds a top-level sticker comment through the MessageBinder base. onCreateViewHolder inflates
 * the parent sticker layout into a holder with an extra sticker image view. bindItem reads the
 * message at the holder's position from the adapter items, passes that same message to the base
 * binder for the shared fields, and loads its sticker into the sticker view.
 */
package app.chat.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

import com.jalberio.im.component.message.data.Message;
import com.jalberio.im.component.message.view.MessageImageView;
import com.jalberio.im.component.utils.extension.MessageIconExtKt;

import java.util.Objects;

/**
 * Binds top-level sticker comments. onCreateViewHolder must create the holder type that bindItem casts to.
 */
public final class ParentStickerCommentBinder extends MessageBinder {
    public final class ParentStickerCommentViewHolder extends FeedCommentViewHolder {

        public final MessageImageView stickerView;

        public ParentStickerCommentViewHolder(View itemView) {
            super(itemView);

            // The parent and child sticker layouts share this view id.
            stickerView = itemView.findViewById(ResourceIds.view_feed_comment_item_sticker);
        }

        public final MessageImageView getStickerView() {
            return stickerView;
        }
    }

    @Override
    public ParentStickerCommentViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes2.item_feed_parent_sticker_comment, parent, false);
        return new ParentStickerCommentViewHolder(Objects.requireNonNull(itemView));
    }

    @Override
    public void bindItem(FeedCommentViewHolder viewHolder, Message item) {
        // These checks keep the get call below in bounds: a null or empty list, or a position at
        // or past the end, skips binding entirely.
        if (getAdapterItems() != null &&
                !getAdapterItems().isEmpty() &&
                ((getAdapterItems().size()) > viewHolder.getAbsoluteAdapterPosition())) {
            final Message message = (Message) getAdapterItems().get(viewHolder.getAbsoluteAdapterPosition());
            super.bindItem(viewHolder, message);
            // This cast holds only because onCreateViewHolder creates ParentStickerCommentViewHolder.
            final ParentStickerCommentViewHolder stickerViewHolder = (ParentStickerCommentViewHolder) viewHolder;
            MessageImageView imageView = stickerViewHolder.getStickerView();
            MessageIconExtKt.setStickerMessageIcon(imageView, message, false, null, null);
        }
    }
}
