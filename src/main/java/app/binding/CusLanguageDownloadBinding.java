/*
 * Binds a small layout whose FrameLayout root holds two required views, arrow and skirt. Only the
 * three-argument inflate exists and it takes a non-null parent, so the root always gets layout
 * params from a parent and is attached only when attachToParent is true.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

public final class CusLanguageDownloadBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final ImageView arrow;

  @NonNull
  public final View skirt;

  public CusLanguageDownloadBinding(@NonNull FrameLayout rootView, @NonNull ImageView arrow,
      @NonNull View skirt) {
    this.rootView = rootView;
    this.arrow = arrow;
    this.skirt = skirt;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CusLanguageDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // Even with attachToParent false, the parent still supplies the root's layout params;
    // attaching is left to the next step so bind receives the root itself.
    View root = inflater.inflate(LayoutRes2.cus_language_download, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CusLanguageDownloadBinding bind(@NonNull View rootView) {
    int id;
    // Lookups stop at the first null: if arrow is absent, the exception names arrow and skirt is
    // never checked.
    missingId: {
      id = ResourceIds.arrow;
      ImageView arrow = ViewBindings.findChildViewById(rootView, id);
      if (arrow == null) {
        break missingId;
      }

      id = ResourceIds.skirt;
      View skirt = ViewBindings.findChildViewById(rootView, id);
      if (skirt == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a FrameLayout.
      return new CusLanguageDownloadBinding((FrameLayout) rootView, arrow, skirt);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
