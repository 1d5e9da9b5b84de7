/*
 * Callbacks for dragging a RecyclerView item's view, with progress reported as a percentage while
 * dragging, while restoring, and on release.
 */
package imageviewer;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public interface DragListener {
    void onInit(RecyclerView.ViewHolder holder);
    void onDrag(RecyclerView.ViewHolder holder, View view, float percentage);
    void onRestore(RecyclerView.ViewHolder holder, View view, float percentage);
    void onRelease(RecyclerView.ViewHolder holder, View view);
}
