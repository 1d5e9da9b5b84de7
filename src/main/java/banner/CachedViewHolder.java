/*
 * Wraps a pager item view and caches findViewById results by view id.
 */
package banner;

import android.util.SparseArray;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.recyclerview.widget.RecyclerView;

public class CachedViewHolder extends RecyclerView.ViewHolder {
    public final SparseArray<View> views;

    public CachedViewHolder(View itemView) {
        super(itemView);
        this.views = new SparseArray<>();
    }

    public View getView(@IdRes int i) {
        // A miss also stores a null result, but get returns null again for it, so an absent id is
        // searched on every call.
        View view = this.views.get(i);
        if (view != null) {
            return view;
        }
        View view2 = this.itemView.findViewById(i);
        this.views.put(i, view2);
        return view2;
    }
}
