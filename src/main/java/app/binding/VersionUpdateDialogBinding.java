/*
 * Binds the dialog_version_update layout, a ConstraintLayout dialog body, to final fields. The
 * fields cover a logo, a scrolling detail area, the confirm text, number and title texts, a detail
 * text, a shadow view and a dismiss frame. inflate builds the tree and hands its root to bind,
 * which looks up eight child ids in order and then casts the root. The first absent id is named in
 * a NullPointerException, and nothing is bound in that case.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;


public final class VersionUpdateDialogBinding implements ViewBinding {
  /**
   * Set from the inflated root in bind; getRoot returns it for the caller to place in a dialog or
   * container.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivVersionUpdateLogo;

  @NonNull
  public final ScrollView svVersionUpdateDetailContainer;

  @NonNull
  public final TextView tvPolicyConfirmButton;

  @NonNull
  public final TextView tvVersionUpdateNumber;

  @NonNull
  public final TextView tvVersionUpdateTitle;

  @NonNull
  public final TextView updateDetail;

  /**
   * Declared as a plain View, so any widget under view_top_shadow passes the lookup.
   */
  @NonNull
  public final View viewTopShadow;

  @NonNull
  public final FrameLayout viewVersionUpdateDismissCross;

  /**
   * Stores each view as given. Only bind guarantees that all eight children and the root are
   * present.
   */
  public VersionUpdateDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivVersionUpdateLogo,
      @NonNull ScrollView svVersionUpdateDetailContainer,
      @NonNull TextView tvPolicyConfirmButton, @NonNull TextView tvVersionUpdateNumber,
      @NonNull TextView tvVersionUpdateTitle, @NonNull TextView updateDetail,
      @NonNull View viewTopShadow, @NonNull FrameLayout viewVersionUpdateDismissCross) {
    this.rootView = rootView;
    this.ivVersionUpdateLogo = ivVersionUpdateLogo;
    this.svVersionUpdateDetailContainer = svVersionUpdateDetailContainer;
    this.tvPolicyConfirmButton = tvPolicyConfirmButton;
    this.tvVersionUpdateNumber = tvVersionUpdateNumber;
    this.tvVersionUpdateTitle = tvVersionUpdateTitle;
    this.updateDetail = updateDetail;
    this.viewTopShadow = viewTopShadow;
    this.viewVersionUpdateDismissCross = viewVersionUpdateDismissCross;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VersionUpdateDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root gets no container layout params and stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VersionUpdateDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so that attaching is decided below. A true attachToParent
    // with a null parent fails in addView.
    View root = inflater.inflate(LayoutRes2.dialog_version_update, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VersionUpdateDialogBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its resource id left in id.
    int id;
    missingId: {
      // Lookup order decides the reported id. For example, with both the logo and the dismiss
      // frame absent, iv_version_update_logo is named.
      id = ResourceIds.iv_version_update_logo;
      ImageView ivVersionUpdateLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivVersionUpdateLogo == null) {
        break missingId;
      }

      id = ResourceIds.sv_version_update_detail_container;
      // A view under this id that is not a ScrollView throws ClassCastException on assignment, not
      // the missing-view error.
      ScrollView svVersionUpdateDetailContainer = ViewBindings.findChildViewById(rootView, id);
      if (svVersionUpdateDetailContainer == null) {
        break missingId;
      }

      id = ResourceIds.tv_policy_confirm_button;
      TextView tvPolicyConfirmButton = ViewBindings.findChildViewById(rootView, id);
      if (tvPolicyConfirmButton == null) {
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

      id = ResourceIds.update_detail;
      // The detail text is a separate required child from the scroll container, so both ids must
      // exist.
      TextView updateDetail = ViewBindings.findChildViewById(rootView, id);
      if (updateDetail == null) {
        break missingId;
      }

      id = ResourceIds.view_top_shadow;
      View viewTopShadow = ViewBindings.findChildViewById(rootView, id);
      if (viewTopShadow == null) {
        break missingId;
      }

      id = ResourceIds.view_version_update_dismiss_cross;
      FrameLayout viewVersionUpdateDismissCross = ViewBindings.findChildViewById(rootView, id);
      if (viewVersionUpdateDismissCross == null) {
        break missingId;
      }

      // The ConstraintLayout cast runs last, so a wrong root type only shows up once all eight
      // children are found.
      return new VersionUpdateDialogBinding((ConstraintLayout) rootView, ivVersionUpdateLogo,
          svVersionUpdateDetailContainer, tvPolicyConfirmButton, tvVersionUpdateNumber,
          tvVersionUpdateTitle, updateDetail, viewTopShadow, viewVersionUpdateDismissCross);
    }
    // getResourceName can itself throw Resources.NotFoundException for an id these resources do
    // not know.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
