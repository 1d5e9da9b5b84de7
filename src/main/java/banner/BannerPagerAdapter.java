/*
 * Adapts a list of items into banner pages for a RecyclerView-based pager, with an optional
 * endless loop. Each adapter position is first mapped to an index in data by
 * PageIndex.getRealPosition with the real item count. That index picks the view type, the bound
 * item and the position passed to bindItem. Subclasses supply the layout for each view type and
 * the binding.
 */
package banner;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import paging.PageIndex;

public abstract class BannerPagerAdapter<T, VH extends CachedViewHolder> extends RecyclerView.Adapter {
    public List<T> data = new ArrayList();
    public boolean loop;

    public final void bindRealItem(VH vh, int i) {
        int position = PageIndex.getRealPosition(i, getRealCount());
        bindItem(vh, data.get(position), position, getRealCount());
    }

    public abstract void bindItem(VH vh, T t, int i, int i2);

    public VH createViewHolder(ViewGroup parent, View itemView, int i) {
        return (VH) new CachedViewHolder(itemView);
    }

    public List<T> getData() {
        return data;
    }

    @LayoutRes
    public abstract int getItemLayoutId(int i);

    public int getItemType(int i) {
        return 0;
    }

    public int getRealCount() {
        return data.size();
    }

    @Override
    public final int getItemCount() {
        // Looping needs at least two items. With loop on and 3 items the pager reports 1000
        // positions, while 1 item or loop off reports the true size.
        if (loop && getRealCount() > 1) {
            return 1000;
        }
        return getRealCount();
    }

    @Override
    public final int getItemViewType(int i) {
        return getItemType(PageIndex.getRealPosition(i, getRealCount()));
    }

    @Override
    public final VH onCreateViewHolder(final ViewGroup parent, final int i) {
        // Here i is the view type returned by getItemType, not a position, so getItemLayoutId is
        // keyed by view type.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(getItemLayoutId(i), parent, false);
        final VH createViewHolder = createViewHolder(parent, itemView, i);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                createViewHolder.getAdapterPosition();
            }
        });
        return createViewHolder;
    }

    public void setData(List<? extends T> list) {
        // A null list is ignored and the current data is kept.
        if (list == null) {
            return;
        }
        data.clear();
        data.addAll(list);
    }

    public void setLoop(boolean z) {
        this.loop = z;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindRealItem((VH) viewHolder, i);
    }
}
