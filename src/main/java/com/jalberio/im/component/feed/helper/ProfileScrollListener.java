/*
 * Collects the profile feed's visible messages into the list helper's visible list and sets its
 * showing flag from the scroll state. Visible positions are read from a LinearLayoutManager and
 * each adapter item in that range is cast to Message and added.
 */
package com.jalberio.im.component.feed.helper;

import logging.Logger;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalberio.im.component.feed.activity.FeedProfileActivity;
import com.jalberio.im.component.message.data.Message;

import java.util.Collection;

public final class ProfileScrollListener extends RecyclerView.OnScrollListener {
    public final FeedProfileActivity activity;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // RecyclerView passes dx and dy of 0 after a layout pass that changes the visible range,
        // so only that case collects items here. Real scrolls wait for the idle state.
        if (dx == 0 && dy == 0) {
            this.handleVisibleItems();
        }

    }

    public final void handleVisibleItems() {
        RecyclerView.LayoutManager _layoutMgr = this.activity.getRecyclerView().getLayoutManager();
        // Other layout managers give no visible range here, so nothing is collected.
        if (_layoutMgr instanceof LinearLayoutManager) {
            Collection items = this.activity.getListHelper().getAdapter().getItems();
            if (items != null && !items.isEmpty()) {
                LinearLayoutManager layoutMgr = (LinearLayoutManager)_layoutMgr;
                int first;
                int last;
                // Both ends are inclusive. Positions 3 to 6 add four messages.
                for (first = layoutMgr.findFirstVisibleItemPosition(), last = layoutMgr.findLastVisibleItemPosition(); first <= last; ++first) {
                    Logger.d("feed profile checkPostTTL visible position[" + first + "]");
                    Object item = this.activity.getListHelper().getAdapter().getItems().get(first);
                    // Every item in range is cast to Message, so any other item type throws
                    // ClassCastException.
                    Message message = (Message)item;
                    // Adds without clearing. Only the idle branch of onScrollStateChanged empties
                    // the list first.
                    this.activity.getListHelper().getVisibleMessageList().add(message);
                }
            }
        }

    }

    public ProfileScrollListener(FeedProfileActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // State 0 is idle. The list is rebuilt from scratch once scrolling stops.
        if (newState == 0) {
            this.activity.getListHelper().getVisibleMessageList().clear();
            this.handleVisibleItems();
        }

        // 0 is idle and clears showing. 1 (dragging) and 2 (settling) set it.
        switch (newState) {
            case 0:
                this.activity.getListHelper().setShowing(false);
                break;
            case 1:
                this.activity.getListHelper().setShowing(true);
                break;
            case 2:
                this.activity.getListHelper().setShowing(true);
        }

    }
}
