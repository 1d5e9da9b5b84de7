/*
 * Binds the cus_chat_file_uploading layout: a FrameLayout root with two required children, an
 * ImageView under arrow and a plain View under skirt. inflate inflates the layout and passes its
 * root to bind, which throws a NullPointerException naming the first child it cannot find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBindings;
import app.res2.LayoutRes2;
import app.res2.ResourceIds;

public final class ChatFileUploadingBinding implements androidx.viewbinding.ViewBinding {

  public final android.widget.ImageView arrow;

  public final android.widget.FrameLayout rootView;

  public final android.view.View skirt;

  public ChatFileUploadingBinding(android.widget.FrameLayout rootView,
      android.widget.ImageView arrow, android.view.View skirt) {
    this.rootView = rootView;
    this.arrow = arrow;
    this.skirt = skirt;
  }

  @Override
  public android.widget.FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Only the three-argument inflate exists here, so callers must pass a parent, which may be null
   * when attachToParent is false.
   */
  public static ChatFileUploadingBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutRes2.cus_chat_file_uploading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ChatFileUploadingBinding bind(View rootView) {
    // Leaves the block with the id of the first required child that is missing.
    int id;
    missingId: {
      id = ResourceIds.arrow;
      android.widget.ImageView arrow = ViewBindings.findChildViewById(rootView, id);
      if (arrow == null) {
        break missingId;
      }

      // skirt is typed only as View, so any view class in the layout satisfies this lookup.
      id = ResourceIds.skirt;
      android.view.View skirt = ViewBindings.findChildViewById(rootView, id);
      if (skirt == null) {
        break missingId;
      }

      // A root that is not a FrameLayout fails here with a ClassCastException after both children
      // were found.
      return new ChatFileUploadingBinding((android.widget.FrameLayout) rootView, arrow, skirt);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
