/*
 * Binds a sticker reply row. onCreateViewHolder inflates the child sticker layout into a holder
 * that adds a sticker image view to the shared comment views. bindItem reads the message back from
 * the adapter's item list at the holder's current position, lets the base binder fill the shared
 * fields, then loads that message's sticker into the holder's MessageImageView.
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
 * Binds sticker replies. The holder type created in onCreateViewHolder must match the cast in bindItem.
 */
public final class ChildStickerCommentBinder extends BaseCommentAdapter {
    public final class ChildStickerCommentViewHolder extends FeedCommentViewHolder {

        public final MessageImageView stickerView;

        public ChildStickerCommentViewHolder(View itemView) {
            super(itemView);

            // Looked up once when the holder is built, so each later bind reuses the same view
            // reference.
            stickerView = itemView.findViewById(ResourceIds.view_feed_comment_item_sticker);
        }

        public final MessageImageView getStickerView() {
            return stickerView;
        }
    }

    @Override
    public FeedCommentViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        // Inflated with attachToRoot false so the parent's layout params apply while RecyclerView
        // decides when to attach the row; the context argument is not used.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes2.item_feed_child_sticker_comment, parent, false);
        return new ChildStickerCommentViewHolder(Objects.requireNonNull(itemView));
    }

    @Override
    public void bindItem(FeedCommentViewHolder viewHolder, Message item) {
        // These checks keep the get call below inside the list bounds; when the list is null,
        // empty or no longer than the position, nothing is bound and the row keeps whatever it
        // showed before.
        if (getAdapterItems() != null &&
                !getAdapterItems().isEmpty() &&
                ((getAdapterItems().size()) > viewHolder.getAbsoluteAdapterPosition())) {
            final Message message = (Message) getAdapterItems().get(viewHolder.getAbsoluteAdapterPosition());
            // The base binder receives the item argument, while the sticker below comes from the
            // list entry at the holder's position.
            super.bindItem(viewHolder, item);
            // This cast is valid only because onCreateViewHolder always creates ChildStickerCommentViewHolder.
            final ChildStickerCommentViewHolder stickerViewHolder = (ChildStickerCommentViewHolder) viewHolder;
            MessageImageView imageView = stickerViewHolder.getStickerView();
            MessageIconExtKt.setStickerMessageIcon(imageView, message, false, null, null);
        }
    }
}
