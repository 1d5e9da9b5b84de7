/*
 * A view holder with no views or logic of its own, wrapping the given item view.
 */
package app.viewer.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class PlaceholderViewHolder extends RecyclerView.ViewHolder {
    public PlaceholderViewHolder(View itemView) {
        super(itemView);
    }
}
