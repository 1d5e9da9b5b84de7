/*
 * Binds a text reply row and reports taps on its text to a listener as adapter positions.
 * onCreateViewHolder builds a holder with a link-capable text view on top of the shared comment
 * views. bindItem fetches the message at the holder's position from the adapter items, lets the
 * base binder fill the shared fields, then calls bindContent to set the text and wire a throttled
 * click on it. Because each click reads the listener field when it fires, the listener can be set
 * or changed after rows are bound.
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

public final class ChildTextCommentBinder extends BaseCommentAdapter {

    public interface ChildTextCommentClickListener {
        void onChildItemClick(int position);
    }

    /**
     * May stay null, in which case taps on the text do nothing.
     */
    public ChildTextCommentClickListener listener;

    public final class ChildTextCommentViewHolder extends FeedCommentViewHolder {

        public final LinkTextView contentView;
        public ChildTextCommentViewHolder(View itemView) {
            super(itemView);

            contentView = itemView.findViewById(ResourceIds.tv_feed_comment_content_text);
        }

        public final LinkTextView getContentView() {
            return this.contentView;
        }
    }

    @Override
    public FeedCommentViewHolder onCreateViewHolder(
            Context context, ViewGroup parent) {
        // Uses the parent's context instead of the context argument; attachToRoot is false because
        // RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(LayoutRes2.item_feed_child_text_comment, parent, false);
        return new ChildTextCommentViewHolder(Objects.requireNonNull(
                itemView));
    }

    public final void setListener(ChildTextCommentClickListener listener) {
            this.listener = listener;
    }

    /**
     * The viewHolder must be a ChildTextCommentViewHolder or the cast fails. The reported position
     * is read from the holder when the click happens rather than captured at bind time, so it
     * stays current if rows shift.
     */
    public final void bindContent(final FeedCommentViewHolder viewHolder, 
            final Message message) {
        LinkTextView contentView = ((ChildTextCommentViewHolder)viewHolder).getContentView();
        // The text helper needs the Activity hosting the row, found from the holder's item view.
        CommunityExtKt.setFeedMessageText(ComponentExtKt.getActivityOfView(viewHolder.itemView), contentView,
                message, true);

        ComponentExtKt.setOnThrottledClickListener(contentView, () -> {
            if (this.listener != null) {
                this.listener.onChildItemClick(((ChildTextCommentViewHolder)viewHolder).getAbsoluteAdapterPosition());
            }

            // The click callback is a Kotlin function type, so the Java lambda has to return Unit.
            return Unit.INSTANCE;
        });
    }

    @Override
    public void bindItem(FeedCommentViewHolder viewHolder, Message item) {
        // Guards the get call below: with a null or empty list, or a position at or past the end,
        // the row is left unbound.
        if (getAdapterItems() != null &&
                !getAdapterItems().isEmpty() &&
                ((getAdapterItems().size()) > viewHolder.getAbsoluteAdapterPosition())) {
            final Message message = (Message) getAdapterItems().get(viewHolder.getAbsoluteAdapterPosition());
            super.bindItem(viewHolder, item);
            this.bindContent(viewHolder, message);
        }

    }
}
