/*
 * Infers keyboard opening and closing from changes in the size that onMeasure reads from its
 * measure spec, and notifies every registered KeyboardListener of the change.
 */
package keyboard;

import android.content.Context;
import android.view.View;

import logging.Logger;

import com.jalberio.im.component.utils.extension.CommonExtKt;

import java.util.List;

/**
 * 键盘高度监听
 */
public final class KeyboardHeightWatcher {
  public List listeners;
  public int height;
  public boolean keyboardOpen;

  public final boolean isKeyboardOpen() {
    return this.keyboardOpen;
  }

  public final void onMeasure(Context context,  int widthMeasureSpec) {

    final int newHeight = View.MeasureSpec.getSize(widthMeasureSpec);
    // A zero on either side only resets the baseline, so the first measurement never fires an
    // event.
    if (this.height == 0 || newHeight == 0) {
      this.height = newHeight;
    } else {
      Logger.log("keyboard last height:" + this.height + ", current height:" + newHeight);
      if (this.height != newHeight) {
        int diff = this.height - newHeight;
        // Only changes of at least 80dp count as the keyboard opening or closing
        if (Math.abs(diff) >= CommonExtKt.dpToPx(80)) {
          // Shrinking means open: a baseline of 1800 and a new size of 1000 give a diff of 800, so
          // listeners get open with 800.
          this.keyboardOpen = diff > 0;
          int abs = Math.abs(diff);
          notifyListeners(this.keyboardOpen, abs);
          // Changes below the threshold leave the baseline untouched, so later sizes are still
          // compared against the old height.
          height = newHeight;
        }
      }
    }
  }

  public final void notifyListeners(boolean isOpen, int height) {
    List listeners = this.listeners;
    if (listeners != null) {
      for (KeyboardListener listener : (List<KeyboardListener>) listeners) {
        listener.update(isOpen, height);
      }
    }
  }
}
