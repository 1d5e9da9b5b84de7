/*
 * Binds the layout_hvs_processing_bubble layout, a LinearLayout root with one required TextView
 * under tv_message_hvs_bubble_processing_file_count. inflate inflates the layout and passes its
 * root to bind, which either returns the binding or throws a NullPointerException naming that id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBindings;
import app.res2.LayoutRes2;
import app.res2.ResourceIds;

public final class HvsProcessingBubbleBinding implements androidx.viewbinding.ViewBinding {

  public final android.widget.LinearLayout rootView;

  /**
   * The single child field, found below the root by bind.
   */
  public final android.widget.TextView processingCountText;

  public HvsProcessingBubbleBinding(android.widget.LinearLayout rootView,
      android.widget.TextView processingCountText) {
    this.rootView = rootView;
    this.processingCountText = processingCountText;
  }

  @Override
  public android.widget.LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Only the three-argument form exists; parent is needed when attachToParent is true.
   */
  public static HvsProcessingBubbleBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutRes2.layout_hvs_processing_bubble, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static HvsProcessingBubbleBinding bind(View rootView) {
    // Leaves the block with the id of the first required child that is missing.
    int id;
    missingId: {
      id = ResourceIds.tv_message_hvs_bubble_processing_file_count;
      android.widget.TextView processingCountText = ViewBindings.findChildViewById(rootView, id);
      if (processingCountText == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws a ClassCastException.
      return new HvsProcessingBubbleBinding((android.widget.LinearLayout) rootView,
          processingCountText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
