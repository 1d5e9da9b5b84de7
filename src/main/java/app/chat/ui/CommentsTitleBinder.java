/*
 * Shows a comments heading row in a MultiType list. onCreateViewHolder inflates the title layout,
 * and onBindViewHolder forwards to bindTitle, whose body is empty, so the Message item has no
 * effect on the row.
 */
package app.chat.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.res2.LayoutRes2;

import com.jalberio.im.component.message.data.Message;

import java.util.Objects;

public final class CommentsTitleBinder extends com.drakeet.multitype.ItemViewBinder<Message, CommentsTitleBinder.CommentsTitleViewHolder> {
    public final class CommentsTitleViewHolder extends RecyclerView.ViewHolder {

        public CommentsTitleViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public void onBindViewHolder(CommentsTitleViewHolder holder, Message item) {
        bindTitle(holder, item);
    }

    @Override
    public CommentsTitleViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // Uses the parent's context rather than the supplied inflater; attachToRoot is false
        // because RecyclerView attaches the row.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes2.item_feed_comments_title, parent, false);
        return new CommentsTitleViewHolder(Objects.requireNonNull(itemView));
    }

    public void bindTitle(
            CommentsTitleViewHolder viewHolder, Message item) {

    }
}
