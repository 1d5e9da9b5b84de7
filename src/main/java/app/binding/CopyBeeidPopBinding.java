/*
 * Binds the pop_copy_beeid layout: a LinearLayout root that holds a single FrameLayout found by
 * id. With only one child to find, bind does not use a labeled block; it throws directly when the
 * lookup returns null.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

public final class CopyBeeidPopBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final FrameLayout downloadConcurrent;

  public CopyBeeidPopBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout downloadConcurrent) {
    this.rootView = rootView;
    this.downloadConcurrent = downloadConcurrent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CopyBeeidPopBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the inflater has no parent to take layout
    // params from, and the caller places the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CopyBeeidPopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only shapes layout params here; when attachToParent is true, parent must be non-null
    // because addView is called on it.
    View root = inflater.inflate(LayoutRes2.pop_copy_beeid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CopyBeeidPopBinding bind(@NonNull View rootView) {
    int id = ResourceIds.view_pop_download_concurrent;
    // If a view with this id exists but is not a FrameLayout, this throws ClassCastException
    // instead of the missing-view error.
    FrameLayout downloadConcurrent = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
    if (downloadConcurrent == null) {
      // The id is turned into its resource name only on this failure path, to build the message.
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    return new CopyBeeidPopBinding(((LinearLayout) rootView), downloadConcurrent);
  }
}
