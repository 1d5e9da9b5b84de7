/*
 * Binds the dialog_link_sharing layout to six typed children under a ConstraintLayout root.
 * inflate builds the tree and passes its root to bind. bind finds each child by id in field order
 * and builds the holder only when every one is present; otherwise it throws a NullPointerException
 * naming the first id it could not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

public final class LinkSharingDialogBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Typed as a plain View, so bind only requires this child to exist, not to be of any subclass;
   * the same holds for line.
   */
  @NonNull
  public final View dividerCenter;

  @NonNull
  public final TextView left;

  @NonNull
  public final View line;

  @NonNull
  public final TextView quoteDetail;

  @NonNull
  public final TextView right;

  @NonNull
  public final TextView title;

  public LinkSharingDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull View dividerCenter, @NonNull TextView left, @NonNull View line,
      @NonNull TextView quoteDetail, @NonNull TextView right, @NonNull TextView title) {
    this.rootView = rootView;
    this.dividerCenter = dividerCenter;
    this.left = left;
    this.line = line;
    this.quoteDetail = quoteDetail;
    this.right = right;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LinkSharingDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LinkSharingDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflater only reads layout params from parent; the addView
    // below requires parent to be non-null when attachToParent is true.
    View root = inflater.inflate(LayoutRes2.dialog_link_sharing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LinkSharingDialogBinding bind(@NonNull View rootView) {
    // On a missing child view, viewId holds the id that was not found.
    int viewId;
    missingId: {
      // The lookups run divider_center, left, line, quote_detail, right, title; for example, if
      // left and right are both absent, left is reported because it is checked first.
      viewId = ResourceIds.divider_center;
      View dividerCenter = ViewBindings.findChildViewById(rootView, viewId);
      if (dividerCenter == null) {
        break missingId;
      }

      viewId = ResourceIds.left;
      TextView left = ViewBindings.findChildViewById(rootView, viewId);
      if (left == null) {
        break missingId;
      }

      viewId = ResourceIds.line;
      View line = ViewBindings.findChildViewById(rootView, viewId);
      if (line == null) {
        break missingId;
      }

      viewId = ResourceIds.quote_detail;
      TextView quoteDetail = ViewBindings.findChildViewById(rootView, viewId);
      if (quoteDetail == null) {
        break missingId;
      }

      viewId = ResourceIds.right;
      TextView right = ViewBindings.findChildViewById(rootView, viewId);
      if (right == null) {
        break missingId;
      }

      viewId = ResourceIds.title;
      TextView title = ViewBindings.findChildViewById(rootView, viewId);
      if (title == null) {
        break missingId;
      }

      // The cast happens only after all six lookups succeed, so a root of the wrong type surfaces
      // as ClassCastException rather than as a missing-view error.
      return new LinkSharingDialogBinding((ConstraintLayout) rootView, dividerCenter, left, line,
          quoteDetail, right, title);
    }
    String missingId = rootView.getResources().getResourceName(viewId);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
