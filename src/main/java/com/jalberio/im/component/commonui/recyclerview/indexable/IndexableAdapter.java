/*
 * Holds the entities of an IndexableLayout and creates and binds their title and content rows,
 * which the layout's inner RecyclerView adapter calls into. The layout sets the layout field when
 * this adapter is attached, and until then the notify methods do nothing. Whole-list changes
 * regroup through the layout's rebuild. Item changes go straight to the RecyclerView adapter, so
 * their positions are row positions in the layout's getDatas, not indices into getItems.
 */
package com.jalberio.im.component.commonui.recyclerview.indexable;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** The indexed rows of an {@link IndexableLayout}: content rows grouped under letter title rows. */
public abstract class IndexableAdapter<T extends IndexableEntity> {

    /**
     * originalPosition is the entity's index in getItems, and currentPosition is its row position
     * in the list at click time.
     */
    public interface OnItemContentClickListener<T> {
        void onItemClick(View v, int originalPosition, int currentPosition, T entity);
    }

    /**
     * Kept in the order given; rebuild sorts its own keyed copy, not this list.
     */
    private final List<T> items = new ArrayList<>();
    private OnItemContentClickListener<T> contentClickListener;
    /**
     * Set by IndexableLayout.setAdapter; while it is null the notify methods have no effect.
     */
    IndexableLayout layout;

    public abstract RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent);

    public abstract RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent);

    public abstract void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle);

    public abstract void onBindContentViewHolder(RecyclerView.ViewHolder holder, T entity);

    /** Partial rebind of a content row; payload is the Int handed to notifyItemChanged. Rebinds fully unless overridden. */
    public void onBindContentViewHolderPayload(RecyclerView.ViewHolder holder, T entity, int payload) {
        onBindContentViewHolder(holder, entity);
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * A null argument leaves the list empty; either way the rows are regrouped.
     */
    public void setDatas(List<? extends T> datas) {
        items.clear();
        if (datas != null) {
            items.addAll(datas);
        }
        notifyDataSetChanged();
    }

    public void setOnItemContentClickListener(OnItemContentClickListener<T> listener) {
        contentClickListener = listener;
    }

    OnItemContentClickListener<T> getOnItemContentClickListener() {
        return contentClickListener;
    }

    /** Regroups the rows and redraws the list. */
    public void notifyDataSetChanged() {
        if (layout != null) {
            layout.rebuild();
        }
    }

    /** Positions are those of {@link IndexableLayout#getDatas()}. */
    public void notifyItemChanged(int position, Object payload) {
        // Negative positions are ignored.
        if (layout != null && position >= 0) {
            layout.realAdapter.notifyItemChanged(position, payload);
        }
    }

    public void notifyItemRangeChanged(int start, int count, Object payload) {
        if (layout != null) {
            layout.realAdapter.notifyItemRangeChanged(start, count, payload);
        }
    }
}
