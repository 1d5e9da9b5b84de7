/*
 * Binds a top-level text comment and reports taps on its text to a listener as adapter positions.
 * onCreateViewHolder builds a holder with a link-capable text view on top of the shared comment
 * views. bindItem fetches the message at the holder's position from the adapter items, hands that
 * same message to the MessageBinder base for the shared fields, then calls bindContent to set the
 * text and wire a throttled click on it. Each click reads the listener field when it fires.
 */
package app.chat.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

import com.jalberio.im.component.commonui.textview.link.LinkTextView;
import com.jalberio.im.component.message.data.Message;
import com.jalberio.im.component.utils.extension.CommunityExtKt;
import com.jalberio.im.component.utils.extension.ComponentExtKt;

import java.util.Objects;

import kotlin.Unit;

public final class ParentTextCommentBinder extends MessageBinder {

    public interface ParentTextCommentClickListener {
        void onItemClick(int position);
    }

    /**
     * May stay null, in which case taps on the text do nothing.
     */
    public ParentTextCommentClickListener listener;

    public final class ParentTextCommentViewHolder extends FeedCommentViewHolder {

        public final LinkTextView contentView;
        public ParentTextCommentViewHolder(View itemView) {
            super(itemView);

            contentView = itemView.findViewById(ResourceIds.tv_feed_comment_content_text);
        }

        public final LinkTextView getContentView() {
            return this.contentView;
        }
    }

    @Override
    public ParentTextCommentViewHolder onCreateViewHolder(
            Context context, ViewGroup parent) {
        // Uses the parent's context rather than the context argument; attachToRoot is false
        // because RecyclerView attaches the row.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(LayoutRes2.item_feed_parent_text_comment, parent, false);
        return new ParentTextCommentViewHolder(Objects.requireNonNull(
                itemView));
    }

    public final void setListener(ParentTextCommentClickListener listener) {
            this.listener = listener;
    }

    /**
     * The viewHolder must be a ParentTextCommentViewHolder or the cast fails. The position sent to
     * the listener is read at click time, not captured when bound, so it follows later moves in
     * the list.
     */
    public final void bindContent(final FeedCommentViewHolder viewHolder, final Message message) {
        LinkTextView contentView = ((ParentTextCommentViewHolder)viewHolder).getContentView();
        // The text helper needs the Activity hosting the row, found from the holder's item view.
        CommunityExtKt.setFeedMessageText(ComponentExtKt.getActivityOfView(viewHolder.itemView), contentView,
                message, true);
        ComponentExtKt.setOnThrottledClickListener(contentView, () -> {
            if (this.listener != null) {
                this.listener.onItemClick(((ParentTextCommentViewHolder)viewHolder).getAbsoluteAdapterPosition());
            }

            // The click callback is a Kotlin function type, so the Java lambda has to return Unit.
            return Unit.INSTANCE;
        });
    }


    @Override
    public void bindItem(FeedCommentViewHolder viewHolder, Message item) {
        // Guards the get call below; with a null or empty list, or a position at or past the end,
        // the row is left as it was.
        if (getAdapterItems() != null &&
                !getAdapterItems().isEmpty() &&
                ((getAdapterItems().size()) > viewHolder.getAbsoluteAdapterPosition())) {
            final Message message = (Message) getAdapterItems().get(viewHolder.getAbsoluteAdapterPosition());
            super.bindItem(viewHolder, message);
            this.bindContent(viewHolder, message);
        }

    }

}
