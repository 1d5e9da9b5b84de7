/*
 * Binds the layout_mlt_download_bubble layout to eight typed children under a RelativeLayout root:
 * three text views, two FrameLayouts, an ImageView and two ConstraintLayout panels. Only the
 * three-argument inflate exists, so callers always choose the parent and whether to attach. bind
 * resolves the children by id in field order and throws a NullPointerException naming the first
 * one it could not find. The root is cast last, after every child is found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

public final class MltDownloadBubbleBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final TextView processingDetail;

  @NonNull
  public final TextView processingFileName;

  @NonNull
  public final TextView removeConfirmFileName;

  @NonNull
  public final FrameLayout back;

  @NonNull
  public final ImageView delete;

  @NonNull
  public final ConstraintLayout processing;

  @NonNull
  public final ConstraintLayout remove;

  @NonNull
  public final FrameLayout removeConfirm;

  public MltDownloadBubbleBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView processingDetail, @NonNull TextView processingFileName,
      @NonNull TextView removeConfirmFileName, @NonNull FrameLayout back,
      @NonNull ImageView delete, @NonNull ConstraintLayout processing,
      @NonNull ConstraintLayout remove, @NonNull FrameLayout removeConfirm) {
    this.rootView = rootView;
    this.processingDetail = processingDetail;
    this.processingFileName = processingFileName;
    this.removeConfirmFileName = removeConfirmFileName;
    this.back = back;
    this.delete = delete;
    this.processing = processing;
    this.remove = remove;
    this.removeConfirm = removeConfirm;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MltDownloadBubbleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed for layout params only; when attachToParent is true, parent must be
    // non-null because addView is called on it.
    View root = inflater.inflate(LayoutRes2.layout_mlt_download_bubble, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MltDownloadBubbleBinding bind(@NonNull View rootView) {
    // On a missing child view, viewId holds the id that was not found.
    int viewId;
    // Eight ids are tried in turn, each stored in viewId before its lookup; for example, if the
    // first five resolve and view_mlt_bubble_processing does not, the message names
    // view_mlt_bubble_processing and the last two are never looked up.
    missingId: {
      viewId = ResourceIds.tv_message_mlt_bubble_processing_detail;
      TextView processingDetail = ViewBindings.findChildViewById(rootView, viewId);
      if (processingDetail == null) {
        break missingId;
      }

      viewId = ResourceIds.tv_message_mlt_bubble_processing_file_name;
      TextView processingFileName = ViewBindings.findChildViewById(rootView, viewId);
      if (processingFileName == null) {
        break missingId;
      }

      viewId = ResourceIds.tv_message_mlt_bubble_remove_confirm_file_name;
      TextView removeConfirmFileName = ViewBindings.findChildViewById(rootView, viewId);
      if (removeConfirmFileName == null) {
        break missingId;
      }

      viewId = ResourceIds.view_mlt_bubble_back;
      FrameLayout back = ViewBindings.findChildViewById(rootView, viewId);
      if (back == null) {
        break missingId;
      }

      viewId = ResourceIds.view_mlt_bubble_delete;
      ImageView delete = ViewBindings.findChildViewById(rootView, viewId);
      if (delete == null) {
        break missingId;
      }

      viewId = ResourceIds.view_mlt_bubble_processing;
      // findChildViewById is generic, so the ConstraintLayout type comes from this variable; a
      // view with this id of another type throws ClassCastException instead of the missing-view
      // error.
      ConstraintLayout processing = ViewBindings.findChildViewById(rootView, viewId);
      if (processing == null) {
        break missingId;
      }

      viewId = ResourceIds.view_mlt_bubble_remove;
      ConstraintLayout remove = ViewBindings.findChildViewById(rootView, viewId);
      if (remove == null) {
        break missingId;
      }

      viewId = ResourceIds.view_mlt_bubble_remove_confirm;
      FrameLayout removeConfirm = ViewBindings.findChildViewById(rootView, viewId);
      if (removeConfirm == null) {
        break missingId;
      }

      // The RelativeLayout cast happens only after every lookup succeeds, so a wrong root type is
      // reported only when all eight children exist.
      return new MltDownloadBubbleBinding((RelativeLayout) rootView, processingDetail,
          processingFileName, removeConfirmFileName, back, delete, processing, remove,
          removeConfirm);
    }
    String missingId = rootView.getResources().getResourceName(viewId);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
