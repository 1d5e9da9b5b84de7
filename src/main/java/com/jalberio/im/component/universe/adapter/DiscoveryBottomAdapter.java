/*
 * Supplies a single footer row holding a refresh control for a staggered-grid list. The row is
 * marked full-span so it stretches across every column. Its refresh view is wired through
 * setIntervalClick to onRefreshClick, which calls the optional refreshListener. getItemCount is
 * fixed at 1, so the footer shows whether or not a listener is set.
 */
package com.jalberio.im.component.universe.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.jalberio.im.component.utils.extension.ComponentExtKt;

import org.jetbrains.annotations.NotNull;

import java.util.Objects;

import kotlin.Unit;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

public final class DiscoveryBottomAdapter extends RecyclerView.Adapter {

    /**
     * Optional. While null, a tap on refresh does nothing.
     */
    public OnRefreshListener refreshListener;

    /**
     * Returns Unit so it can serve as the body of a Kotlin-style callback. The listener is read at
     * tap time, so one set after binding still fires.
     */
    public static Unit onRefreshClick(DiscoveryBottomAdapter adapter) {
        OnRefreshListener listener = adapter.refreshListener;
        if (listener != null) {
            listener.onRefresh();
        }
        return Unit.INSTANCE;
    }

    public final void bindRefreshButton(DiscoveryBottomAdapter.RefreshViewHolder holder) {
        View refreshView = holder.getRefreshView();
        // Throws if the footer layout lacks the refresh view id.
        Objects.requireNonNull(refreshView);
        ComponentExtKt.setIntervalClick(refreshView, () -> onRefreshClick(this));
    }

    public void bindFooter(@NonNull DiscoveryBottomAdapter.RefreshViewHolder viewHolder, int position) {
        DiscoveryBottomAdapter.RefreshViewHolder holder = (DiscoveryBottomAdapter.RefreshViewHolder)viewHolder;
        Objects.requireNonNull(holder);
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        // The layout params must be StaggeredGridLayoutManager.LayoutParams. Null params throw
        // NullPointerException, and params from another layout manager make the cast below throw
        // ClassCastException.
        Objects.requireNonNull(layoutParams, "null cannot be cast to non-null type androidx.recyclerview.widget.StaggeredGridLayoutManager.LayoutParams");
        // The footer spans all columns of the staggered grid
        ((StaggeredGridLayoutManager.LayoutParams)layoutParams).setFullSpan(true);
        bindRefreshButton(holder);
    }

    @NotNull
    @Override
    public DiscoveryBottomAdapter.RefreshViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int position) {
        Objects.requireNonNull(parent);
        return new DiscoveryBottomAdapter.RefreshViewHolder(Objects.requireNonNull(LayoutInflater.from(parent.getContext()).inflate(LayoutRes2.item_univ_discovery_list_bottom, parent, false)));
    }

    public final void setRefreshListener( OnRefreshListener onRefreshListener) {
        this.refreshListener = onRefreshListener;
    }

    @Override
    public int getItemCount() {
        // Exactly one footer row, independent of any data.
        return 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindFooter((RefreshViewHolder) holder, position); 
    }

    public interface OnRefreshListener {
       void onRefresh();
    }

    public final class RefreshViewHolder extends RecyclerView.ViewHolder {
       
        public final View refreshView;

        public RefreshViewHolder(@NotNull View itemView) {
            super(itemView);
            this.refreshView = itemView.findViewById(ResourceIds.view_univ_discovery_refresh);
        }

        public final View getRefreshView() {
            return this.refreshView;
        }
    }
}
