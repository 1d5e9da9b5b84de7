package viewer;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Initializes and binds the viewer's view holders.
 */
public interface ViewHolderBinder {
  /**
   * Both hooks do nothing by default and receive the item type.
   */
  default void initialize(int type, RecyclerView.ViewHolder viewHolder) {
  }

  default void bind(int type, MediaItem item, RecyclerView.ViewHolder viewHolder) {
  }
}
