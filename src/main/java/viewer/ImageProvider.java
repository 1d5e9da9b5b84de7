/*
 * Looks up an item's ImageView by id and returns null by default.
 */
package viewer;

import android.widget.ImageView;

public interface ImageProvider {
  default ImageView getImageView(long itemId) {
    return null;
  }
}
