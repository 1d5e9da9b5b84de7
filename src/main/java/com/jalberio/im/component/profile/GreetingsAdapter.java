/*
 * Shows each message's preview text in one row of a RecyclerView list. onCreateViewHolder inflates
 * the row and wraps it in a GreetingsViewHolder. onBindViewHolder casts to that type and delegates
 * to bindItem, which renders the message content through previewContent.
 */
package com.jalberio.im.component.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

import com.jalberio.im.component.message.data.ChatContent;
import com.jalberio.im.component.message.data.Message;
import com.jalberio.im.component.utils.extension.MessageExtKt;

import java.util.List;

/**
 * Adapter for displaying a list of messages in a RecyclerView.
 * <p>
 * This adapter binds each {@link Message} to a text view showing the message content.
 */
public final class GreetingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, and getItemCount reads its size on every call, so changes to it need a
     * matching notify call on the adapter.
     */
    public final List<Message> items;
    /**
     * Null until the first row is inflated, then set to that row's context.
     */
    public Context context;

    public GreetingsAdapter(List<Message> items) {
        this.items = items;
    }

    public void bindItem(final GreetingsViewHolder holder, final int position) {
        ChatContent content = items.get(position).getContent();
        // A message with no content leaves the row's text as it was.
        if (content != null) {
            holder.getText().setText(MessageExtKt.previewContent(content));
        }
    }

    @Override
    public GreetingsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(LayoutRes2.item_profile_activity_greetings_list, parent, false);
        context = v.getContext();
        return new GreetingsViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates GreetingsViewHolder.
        bindItem((GreetingsViewHolder) holder, position);
    }

    public final class GreetingsViewHolder extends RecyclerView.ViewHolder {
        public final TextView textView;

        public GreetingsViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(ResourceIds.tv_greetings_list_text);
        }

        public final TextView getText() {
            return textView;
        }
    }
}
