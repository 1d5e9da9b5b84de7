/*
 * Binds text-only feed posts, which use only the shared post views. The holder adds no views of
 * its own, so binding is just the base PostItemBinder binding, applied to the list entry at the
 * holder's position.
 */
package com.jalberio.im.component.feed.post;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalberio.im.component.message.data.Message;

import org.jetbrains.annotations.NotNull;

import java.util.Objects;

import app.res2.LayoutRes2;

public final class TextPostAdapter extends PostItemBinder {

    @Override
    public void bindItem(@NotNull PostViewHolder holder, @NotNull Message item) {
        if (this.getAdapterItems() != null && !this.getAdapterItems().isEmpty() && this.getAdapterItems().size() > holder.getAbsoluteAdapterPosition()) {
            // The item argument is not used; the message comes from the adapter list, and only
            // when the position is below the list size.
            Message message = (Message) this.getAdapterItems().get(holder.getAbsoluteAdapterPosition());
            super.bindItem(holder, message);
        }
    }

    public final class TextViewHolder extends PostViewHolder {

        public TextViewHolder(@NotNull View itemView) {
            super(itemView);
        }
    }

    @NotNull
    @Override
    public PostViewHolder onCreateViewHolder(@NotNull Context context, @NotNull ViewGroup parent) {
        // Inflates the text layout with the parent's context and attachToRoot false.
        return new TextViewHolder(Objects.requireNonNull(LayoutInflater.from(parent.getContext()).inflate(LayoutRes2.item_feed_post_text, parent, false)));
    }

    @Override
    public void onBindViewHolder(@NotNull PostViewHolder holder, @NotNull Message item) {
        bindItem((PostViewHolder) holder, (Message) item);
    }
}
