package app.chat.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.res2.LayoutRes2;

import com.jalberio.im.component.message.data.Message;

import java.util.Objects;

/**
 * Title row that shows only what its layout declares. No message data reaches its views.
 */
public final class CommentsTitleBinder extends com.drakeet.multitype.d {
    public final class CommentsTitleViewHolder extends RecyclerView.ViewHolder {

        public CommentsTitleViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public void d(RecyclerView.ViewHolder holder, Object item) {
        // Both casts assume the holder came from f() and the item is a Message. Any other type
        // throws ClassCastException.
        bindTitle((CommentsTitleViewHolder) holder, (Message) item);
    }

    @Override
    public CommentsTitleViewHolder f(Context context, ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes2.item_feed_comments_title, parent, false);
        return new CommentsTitleViewHolder(Objects.requireNonNull(itemView));
    }

    /**
     * Binds nothing, so rebinding a recycled title row changes no view.
     */
    public void bindTitle(
            CommentsTitleViewHolder viewHolder, Message item) {

    }
}
