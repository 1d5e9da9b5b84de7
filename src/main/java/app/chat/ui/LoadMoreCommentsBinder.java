/*
 * Shows a load-more row in a MultiType list. onCreateViewHolder inflates the row and keeps its
 * text view. onBindViewHolder forwards to bindLoadMore, which puts a throttled click on the whole
 * row that passes the row's current adapter position to the listener. The Message item is never
 * read.
 */
package app.chat.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

import com.jalberio.im.component.message.data.Message;
import com.jalberio.im.component.utils.extension.ComponentExtKt;

import java.util.Objects;

import kotlin.Unit;

public final class LoadMoreCommentsBinder extends com.drakeet.multitype.ItemViewBinder<Message, LoadMoreCommentsBinder.LoadMoreViewHolder> {

    public final class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        public final TextView loadMoreText;

         public LoadMoreViewHolder(View itemView) {
            super(itemView);

             // Kept on the holder but not changed by bindLoadMore, so the row shows the layout's
             // own text.
             loadMoreText = itemView.findViewById(ResourceIds.tv_feed_comment_load_more);
        }
    }

    @Override
    public LoadMoreViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes2.item_feed_load_more_comments, parent, false);
        return new LoadMoreViewHolder(Objects.requireNonNull(itemView));
    }

    public interface LoadMoreClickListener {
        void onLoadMore(int position);
    }

    /**
     * Null leaves taps without effect; it is read at click time, so setting it after binding still
     * works.
     */
    public LoadMoreClickListener listener;

    public final void setListener(LoadMoreClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(LoadMoreViewHolder holder, Message item) {
        bindLoadMore(holder, item);
    }

    public void bindLoadMore(LoadMoreViewHolder holder,Message message) {
        final View itemView = holder.itemView;
        ComponentExtKt.setOnThrottledClickListener(itemView, () -> {
            if (this.listener != null) {
                this.listener.onLoadMore(holder.getAbsoluteAdapterPosition());
            }
            return Unit.INSTANCE;
        });
    }
}
