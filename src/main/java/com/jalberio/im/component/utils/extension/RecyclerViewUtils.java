/*
 * Reports how many items a RecyclerView's layout manager holds, and returns 0 when no layout
 * manager is attached.
 */
package com.jalberio.im.component.utils.extension;

import androidx.recyclerview.widget.RecyclerView;

import org.jetbrains.annotations.NotNull;

public abstract class RecyclerViewUtils {


    public static final int getRecyclerItemCount(@NotNull RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        return layoutManager != null ? layoutManager.getItemCount() : 0;
    }
}
