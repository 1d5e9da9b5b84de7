/*
 * Binds a popup layout with a LinearLayout root and one required FrameLayout child, exposed as
 * popDownloadConcurrent. Both inflate overloads end in bind, which throws naming that child's id
 * when it is absent.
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

public final class PopCopyUidBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final FrameLayout popDownloadConcurrent;

  public PopCopyUidBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout popDownloadConcurrent) {
    this.rootView = rootView;
    this.popDownloadConcurrent = popDownloadConcurrent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopCopyUidBinding inflate(@NonNull LayoutInflater inflater) {
    return PopCopyUidBinding.inflate(inflater, null, false);
  }

  @NonNull
  public static PopCopyUidBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that the returned view is the popup's own root.
    View root = inflater.inflate(LayoutRes2.pop_copy_uid, parent, false);
    if (attachToParent) {
      // A true attachToParent requires a non-null parent.
      parent.addView(root);
    }
    return PopCopyUidBinding.bind(root);
  }

  @NonNull
  public static PopCopyUidBinding bind(@NonNull View rootView) {
    // Holds the single id looked up, for the failure message.
    int id;
    missingId: {
      // The field takes its name from this id; since this is the only lookup, every failure
      // reports this id.
      id = ResourceIds.view_pop_download_concurrent;
      FrameLayout popDownloadConcurrent = ViewBindings.findChildViewById(rootView, id);
      if (popDownloadConcurrent == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new PopCopyUidBinding((LinearLayout) rootView, popDownloadConcurrent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
