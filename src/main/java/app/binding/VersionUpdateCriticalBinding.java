/*
 * Binds the dialog_version_update_critical layout: a FrameLayout root with a top image, a confirm
 * text, a detail text, a version number and a title. inflate creates the tree and passes its root
 * to bind. bind finds the five children in order and throws a NullPointerException naming the
 * first one missing. Callers reach the views through these final fields and attach the tree
 * through getRoot.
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


public final class VersionUpdateCriticalBinding implements ViewBinding {
  /**
   * Cast from the inflated root in bind, only after all five children are found.
   */
  @NonNull
  public final FrameLayout rootView;

  /**
   * Expected to be an ImageView; anything else under top_bg throws ClassCastException in bind.
   */
  @NonNull
  public final ImageView topBg;

  @NonNull
  public final TextView tvPolicyConfirmButton;

  @NonNull
  public final TextView tvVersionUpdateForceUpdateDetail;

  @NonNull
  public final TextView tvVersionUpdateNumber;

  @NonNull
  public final TextView tvVersionUpdateTitle;

  public VersionUpdateCriticalBinding(@NonNull FrameLayout rootView, @NonNull ImageView topBg,
      @NonNull TextView tvPolicyConfirmButton,
      @NonNull TextView tvVersionUpdateForceUpdateDetail, @NonNull TextView tvVersionUpdateNumber,
      @NonNull TextView tvVersionUpdateTitle) {
    this.rootView = rootView;
    this.topBg = topBg;
    this.tvPolicyConfirmButton = tvPolicyConfirmButton;
    this.tvVersionUpdateForceUpdateDetail = tvVersionUpdateForceUpdateDetail;
    this.tvVersionUpdateNumber = tvVersionUpdateNumber;
    this.tvVersionUpdateTitle = tvVersionUpdateTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VersionUpdateCriticalBinding inflate(@NonNull LayoutInflater inflater) {
    // Gives a detached tree with no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VersionUpdateCriticalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params for the root. It is attached below when
    // attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(LayoutRes2.dialog_version_update_critical, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VersionUpdateCriticalBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its resource id left in id.
    int id;
    missingId: {
      // findChildViewById looks only below rootView and yields null when nothing matches, which
      // leads to the error at the end of bind.
      id = ResourceIds.top_bg;
      ImageView topBg = ViewBindings.findChildViewById(rootView, id);
      if (topBg == null) {
        break missingId;
      }

      // The confirm control is looked up as a TextView, so a plain TextView or any subclass under
      // this id is accepted.
      id = ResourceIds.tv_policy_confirm_button;
      TextView tvPolicyConfirmButton = ViewBindings.findChildViewById(rootView, id);
      if (tvPolicyConfirmButton == null) {
        break missingId;
      }

      id = ResourceIds.tv_version_update_force_update_detail;
      TextView tvVersionUpdateForceUpdateDetail = ViewBindings.findChildViewById(rootView, id);
      if (tvVersionUpdateForceUpdateDetail == null) {
        break missingId;
      }

      id = ResourceIds.tv_version_update_number;
      TextView tvVersionUpdateNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvVersionUpdateNumber == null) {
        break missingId;
      }

      id = ResourceIds.tv_version_update_title;
      TextView tvVersionUpdateTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvVersionUpdateTitle == null) {
        break missingId;
      }

      // A root that is not a FrameLayout throws ClassCastException here, after every lookup has
      // passed.
      return new VersionUpdateCriticalBinding((FrameLayout) rootView, topBg,
          tvPolicyConfirmButton, tvVersionUpdateForceUpdateDetail, tvVersionUpdateNumber,
          tvVersionUpdateTitle);
    }
    // For example, if top_bg and tv_version_update_title both exist but the number view does not,
    // the message names tv_version_update_number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
