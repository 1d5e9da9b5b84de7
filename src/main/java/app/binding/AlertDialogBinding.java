/*
 * Holds typed references to the six child views of the dialog_alert layout, so callers reach them
 * without repeated lookups. inflate builds the view tree from LayoutRes2.dialog_alert, optionally
 * adds it to a parent, and hands the root to bind. bind looks up every child by id and either
 * returns a filled binding or throws. A binding is meant to come from bind, since the constructor
 * stores whatever it is given.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

public final class AlertDialogBinding implements ViewBinding {
  public final FrameLayout root;

  public final TextView alertDetail;

  public final View alertDividerCenter;

  public final TextView alertLeft;

  public final View alertLine;

  public final TextView alertRight;

  public final TextView alertTitle;

  /**
   * Stores each reference without checks; bind makes sure none is null before calling this.
   */
  public AlertDialogBinding(FrameLayout root, TextView alertDetail, View alertDividerCenter,
      TextView alertLeft, View alertLine, TextView alertRight, TextView alertTitle) {
    this.root = root;
    this.alertDetail = alertDetail;
    this.alertDividerCenter = alertDividerCenter;
    this.alertLeft = alertLeft;
    this.alertLine = alertLine;
    this.alertRight = alertRight;
    this.alertTitle = alertTitle;
  }

  @Override
  public FrameLayout getRoot() {
    return root;
  }

  public static AlertDialogBinding inflate(LayoutInflater inflater) {
    // With a null parent the inflater has no parent from which to derive layout params for the
    // root, and nothing is attached.
    return inflate(inflater, null, false);
  }

  public static AlertDialogBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflates detached and then adds the view by hand, so attachToParent true needs a non-null
    // parent or addView throws a NullPointerException.
    View root = inflater.inflate(LayoutRes2.dialog_alert, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AlertDialogBinding bind(View rootView) {
    // Stops at the first missing view; id then holds its resource id.
    int id;
    missingId: {
      id = ResourceIds.alert_detail;
      // The result type of findChildViewById is inferred from the variable. A view with this id
      // but of a different class therefore fails with ClassCastException here rather than at use.
      TextView alertDetail = ViewBindings.findChildViewById(rootView, id);
      if (alertDetail == null) {
        break missingId;
      }

      id = ResourceIds.alert_divider_center;
      View alertDividerCenter = ViewBindings.findChildViewById(rootView, id);
      if (alertDividerCenter == null) {
        break missingId;
      }

      id = ResourceIds.alert_left;
      TextView alertLeft = ViewBindings.findChildViewById(rootView, id);
      if (alertLeft == null) {
        break missingId;
      }

      id = ResourceIds.alert_line;
      View alertLine = ViewBindings.findChildViewById(rootView, id);
      if (alertLine == null) {
        break missingId;
      }

      id = ResourceIds.alert_right;
      TextView alertRight = ViewBindings.findChildViewById(rootView, id);
      if (alertRight == null) {
        break missingId;
      }

      id = ResourceIds.alert_title;
      TextView alertTitle = ViewBindings.findChildViewById(rootView, id);
      if (alertTitle == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if rootView is not a FrameLayout, and it runs only
      // after all six lookups succeed.
      return new AlertDialogBinding((FrameLayout) rootView, alertDetail, alertDividerCenter,
          alertLeft, alertLine, alertRight, alertTitle);
    }
    // Example: if alert_detail and alert_divider_center are found but alert_left is not, id is
    // ResourceIds.alert_left here and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
