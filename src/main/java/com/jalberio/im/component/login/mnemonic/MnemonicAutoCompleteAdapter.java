/*
 * Shows mnemonic word suggestions in a RecyclerView popup and reports a tapped word to a
 * registered listener. The word list given at construction is read by position for binding and for
 * clicks, and its size sets the item count. Each row is inflated from the popup item layout, and
 * its Holder looks up its TextView once. A listener set through setListener receives the word as a
 * String. With none set, taps do nothing.
 */
package com.jalberio.im.component.login.mnemonic;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

public final class MnemonicAutoCompleteAdapter extends RecyclerView.Adapter {
    public MnemonicLoginActivity activity;
    /**
     * Stored as given and not copied, so binding, clicks and the item count all read the caller's
     * current list.
     */
    public final List words;
    public OnWordSelectedListener listener;

    public MnemonicAutoCompleteAdapter(List mnemonicWords) {
        super();
        this.words = mnemonicWords;
    }

    public final void setListener(OnWordSelectedListener onItemSelectedListener) {
        listener = onItemSelectedListener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutRes2.item_mne_auto_complete_pop_list, viewGroup, false);
        // The inflated view's context is cast to the login activity and kept, so the adapter
        // expects to be shown inside that screen.
        activity = (MnemonicLoginActivity) view.getContext();
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bind((Holder) holder, position);
    }

    public void bind(Holder holder, int position) {
        holder.itemView.setTag(position);
        holder.text.setText((CharSequence) words.get(position));
        // The lambda captures the position at bind time, so a row reports the word it was last
        // bound with until it is bound again.
        holder.text.setOnClickListener(view -> onWordClick(this, position, view));
    }

    // Hands the clicked word to the listener, if one is set.
    public static void onWordClick(MnemonicAutoCompleteAdapter adapter, int position, View view) {
        OnWordSelectedListener listener = adapter.listener;
        if (listener != null) {
            // Entries are cast to String here, while binding needs only a CharSequence, so the
            // list must hold strings for clicks to work.
            listener.onWordSelected((String) adapter.words.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return words.size();
    }


    public interface OnWordSelectedListener {
        void onWordSelected(String word);
    }

    public final class Holder extends RecyclerView.ViewHolder {

        public final TextView text;

        /**
         * 得到
         *
         * @return 内容
         */
        public final TextView getText() {
            return text;
        }



        /**
         * 初始化一个新的实例
         *
         * @param item 项目
         */
        public Holder(View item) {
            super(item);
            // The lookup runs once per holder, so binding does not search the row's views again.
            text = (TextView) item.findViewById(ResourceIds.tv_item_list);
        }

    }
}
