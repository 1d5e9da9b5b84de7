/*
 * Binds a dialog layout with a top background image, a restart text and two text views for the
 * update title and detail. The two inflate overloads funnel into bind, which checks the four ids
 * in a fixed order. It throws naming the first id it cannot find, so a returned binding always has
 * all four views.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

public final class DialogNetworkUpdateCriticalBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final ImageView topBg;

  @NonNull
  public final TextView restart;

  @NonNull
  public final TextView forceUpdateDetail;

  @NonNull
  public final TextView updateTitle;

  public DialogNetworkUpdateCriticalBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView topBg, @NonNull TextView restart, @NonNull TextView forceUpdateDetail,
      @NonNull TextView updateTitle) {
    this.rootView = rootView;
    this.topBg = topBg;
    this.restart = restart;
    this.forceUpdateDetail = forceUpdateDetail;
    this.updateTitle = updateTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNetworkUpdateCriticalBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and no attach give a detached root that the caller shows or adds itself.
    return DialogNetworkUpdateCriticalBinding.inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNetworkUpdateCriticalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that the FrameLayout root is what bind receives, with parent, if any,
    // used only for layout params.
    View root = inflater.inflate(LayoutRes2.dialog_netwrok_update_critical, parent, false);
    if (attachToParent) {
      // A true attachToParent requires a non-null parent.
      parent.addView(root);
    }
    return DialogNetworkUpdateCriticalBinding.bind(root);
  }

  @NonNull
  public static DialogNetworkUpdateCriticalBinding bind(@NonNull View rootView) {
    // Holds the id being checked so that the exception can report it.
    int id;
    missingId: {
      // Lookups run in the order top background, restart, detail, title; the first failure decides
      // which id the exception reports.
      id = ResourceIds.top_bg;
      ImageView topBg = ViewBindings.findChildViewById(rootView, id);
      if (topBg == null) {
        break missingId;
      }

      id = ResourceIds.tv_restart;
      TextView restart = ViewBindings.findChildViewById(rootView, id);
      if (restart == null) {
        break missingId;
      }

      id = ResourceIds.tv_version_update_force_update_detail;
      TextView forceUpdateDetail = ViewBindings.findChildViewById(rootView, id);
      if (forceUpdateDetail == null) {
        break missingId;
      }

      id = ResourceIds.tv_version_update_title;
      TextView updateTitle = ViewBindings.findChildViewById(rootView, id);
      if (updateTitle == null) {
        break missingId;
      }

      // The root must be a FrameLayout; otherwise this cast throws ClassCastException.
      return new DialogNetworkUpdateCriticalBinding((FrameLayout) rootView, topBg, restart,
          forceUpdateDetail, updateTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
