/*
 * Shows key/value string pairs as rows in a RecyclerView, one row per pair. The first element of
 * each pair goes to the key text view and the second to the value text view. items is set by
 * setItems and read by getItemCount and bindStatusRow. While it is null the list shows no rows.
 * onCreateViewHolder inflates the row layout, and each holder looks up its two text views once.
 */
package com.jalberio.im.component.setting;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import org.jetbrains.annotations.NotNull;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

import java.util.ArrayList;
import java.util.Objects;

import kotlin.Pair;

public final class SystemStatusAdapter extends RecyclerView.Adapter {
   
    /**
     * May be null. A null list counts as zero rows rather than an error.
     */
    public ArrayList<Pair<String, String>> items;
   
    public final ArrayList<Pair<String, String>> getItems() {
        return items;
    }

    public void bindStatusRow(final SystemStatusViewHolder holder, int position) {
       
        Objects.requireNonNull(holder);
        // With a null list getItemCount reports 0, so this guard only skips binding. Otherwise
        // position must be below items.size().
        if (items != null) {
            holder.getKeyView().setText(items.get(position).getFirst());
            holder.getValueView().setText(items.get(position).getSecond());
        }
    }

    @NotNull
    @Override
    public SystemStatusViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
         Objects.requireNonNull(parent);
         View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes2.item_system_status_list, parent, false);             
         Objects.requireNonNull(view);
         return new SystemStatusViewHolder(view);
    }

    /**
     * Sends no change notification, so the list only redraws after the caller notifies the
     * adapter.
     */
    public final void setItems( ArrayList<Pair<String, String>> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder is the only source of holders and it returns
        // SystemStatusViewHolder.
        bindStatusRow((SystemStatusViewHolder) holder, position);
    }

    public final class SystemStatusViewHolder extends RecyclerView.ViewHolder {

        public final TextView keyView;
        
        public final TextView valueView;
        
        public SystemStatusViewHolder(@NotNull View itemView) {
           
            super(itemView);
            keyView =  itemView.findViewById(ResourceIds.item_system_status_key);
            valueView =  itemView.findViewById(ResourceIds.item_system_status_value);
        }

        public final TextView getKeyView() {
            return keyView;
        }

        public final TextView getValueView() {
            return valueView;
        }
    }
}
