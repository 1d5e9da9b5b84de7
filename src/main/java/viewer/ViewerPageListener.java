/*
 * Combines DragListener's drag callbacks with page scroll and selection callbacks; all default to
 * no-ops, so an implementation may override any subset.
 */
package viewer;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import imageviewer.DragListener;

public interface ViewerPageListener extends DragListener {
  /**
   * The four drag overrides replace DragListener's versions with empty bodies.
   */
  @Override
  default void onInit(RecyclerView.ViewHolder viewHolder) {
  }

  @Override
  default void onDrag(RecyclerView.ViewHolder viewHolder, View view, float percentage) {
  }

  @Override
  default void onRestore(RecyclerView.ViewHolder viewHolder, View view, float percentage) {
  }

  @Override
  default void onRelease(RecyclerView.ViewHolder viewHolder, View view) {
  }

  default void onPageScrolled(int pos, float offset, int px) {
  }

  default void onPageSelected(int position, RecyclerView.ViewHolder holder) {
  }

  default void onPageScrollStateChanged(int state) {
  }
}
