/*
 * Wraps the transaction header layout, whose ConstraintLayout root holds two ImageViews, a
 * CircleImageView and two Group views. inflate always takes a parent and delegates to bind. bind
 * looks up the five children in order and throws with the resource name of the first one missing;
 * only then does the constructor store them.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

import de.hdodenhof.circleimageview.CircleImageView;

public final class BeepayTransHeaderBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView actionIconOneWay;

  @NonNull
  public final CircleImageView avatarPayment;

  /**
   * A ConstraintLayout Group applies its visibility to every view it references, so setting it
   * shows or hides a set of header views together; groupTwoWay works the same way.
   */
  @NonNull
  public final Group groupOneWay;

  @NonNull
  public final Group groupTwoWay;

  @NonNull
  public final ImageView logoOneWay;

  public BeepayTransHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView actionIconOneWay, @NonNull CircleImageView avatarPayment,
      @NonNull Group groupOneWay, @NonNull Group groupTwoWay, @NonNull ImageView logoOneWay) {
    this.rootView = rootView;
    this.actionIconOneWay = actionIconOneWay;
    this.avatarPayment = avatarPayment;
    this.groupOneWay = groupOneWay;
    this.groupTwoWay = groupTwoWay;
    this.logoOneWay = logoOneWay;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * There is no parent-less overload; parent supplies layout params during inflation and, when
   * attachToParent is true, receives the root through addView.
   */
  @NonNull
  public static BeepayTransHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the returned view is the layout's own root, which bind then casts
    // to ConstraintLayout.
    View root = inflater.inflate(LayoutRes2.cus_beepay_trans_header_new_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BeepayTransHeaderBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out with its id.
    int id;
    // A null lookup breaks to the throw below with id naming that view; if avatar_payment is
    // absent, for example, action_icon_one_way was already found and the message names
    // avatar_payment.
    missingId: {
      id = ResourceIds.action_icon_one_way;
      ImageView actionIconOneWay = ViewBindings.findChildViewById(rootView, id);
      if (actionIconOneWay == null) {
        break missingId;
      }

      id = ResourceIds.avatar_payment;
      CircleImageView avatarPayment = ViewBindings.findChildViewById(rootView, id);
      if (avatarPayment == null) {
        break missingId;
      }

      id = ResourceIds.group_one_way;
      Group groupOneWay = ViewBindings.findChildViewById(rootView, id);
      if (groupOneWay == null) {
        break missingId;
      }

      id = ResourceIds.group_two_way;
      Group groupTwoWay = ViewBindings.findChildViewById(rootView, id);
      if (groupTwoWay == null) {
        break missingId;
      }

      id = ResourceIds.logo_one_way;
      ImageView logoOneWay = ViewBindings.findChildViewById(rootView, id);
      if (logoOneWay == null) {
        break missingId;
      }

      // Reached only when all five children exist; the cast throws ClassCastException if the root
      // is not a ConstraintLayout.
      return new BeepayTransHeaderBinding((ConstraintLayout) rootView, actionIconOneWay,
          avatarPayment, groupOneWay, groupTwoWay, logoOneWay);
    }
    // The resource name, of the form package:id/entry, makes the error readable instead of showing
    // a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
