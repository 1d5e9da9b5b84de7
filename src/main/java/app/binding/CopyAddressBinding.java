/*
 * Binds the cus_beepay_copy_address_view layout. inflate builds it detached, optionally adds it to
 * the given parent, and passes the root to bind. bind finds five children by id and throws on the
 * first one missing. The root ConstraintLayout doubles as contentLayout, so both fields refer to
 * the same view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

public final class CopyAddressBinding implements ViewBinding {
  public final ConstraintLayout root;

  /**
   * Same object as root; bind passes the cast root view for both.
   */
  public final ConstraintLayout contentLayout;

  public final TextView addressDetail;

  public final TextView addressTitle;

  public final View boneOne;

  public final View boneTwo;

  public final ImageView copyButton;

  public CopyAddressBinding(ConstraintLayout root, ConstraintLayout contentLayout,
      TextView addressDetail, TextView addressTitle, View boneOne, View boneTwo,
      ImageView copyButton) {
    this.root = root;
    this.contentLayout = contentLayout;
    this.addressDetail = addressDetail;
    this.addressTitle = addressTitle;
    this.boneOne = boneOne;
    this.boneTwo = boneTwo;
    this.copyButton = copyButton;
  }

  @Override
  public ConstraintLayout getRoot() {
    return root;
  }

  /**
   * There is no one-argument overload here. parent must be non-null when attachToParent is true,
   * because addView is called on it.
   */
  public static CopyAddressBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(LayoutRes2.cus_beepay_copy_address_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static CopyAddressBinding bind(View rootView) {
    // Stops at the first missing view; id then holds its resource id.
    int id;
    missingId: {
      // The cast happens before any lookup, so a root of another type throws ClassCastException
      // before any id is checked.
      final ConstraintLayout root = (ConstraintLayout) rootView;
      id = ResourceIds.address_detail;
      TextView addressDetail = ViewBindings.findChildViewById(rootView, id);
      if (addressDetail == null) {
        break missingId;
      }

      id = ResourceIds.address_title;
      TextView addressTitle = ViewBindings.findChildViewById(rootView, id);
      if (addressTitle == null) {
        break missingId;
      }

      id = ResourceIds.bone_1;
      View boneOne = ViewBindings.findChildViewById(rootView, id);
      if (boneOne == null) {
        break missingId;
      }

      id = ResourceIds.bone_2;
      View boneTwo = ViewBindings.findChildViewById(rootView, id);
      if (boneTwo == null) {
        break missingId;
      }

      id = ResourceIds.copy;
      // copyButton is typed ImageView, so a view with id copy of another class fails the inferred
      // cast here.
      ImageView copyButton = ViewBindings.findChildViewById(rootView, id);
      if (copyButton == null) {
        break missingId;
      }

      return new CopyAddressBinding((ConstraintLayout) rootView, root, addressDetail, addressTitle,
          boneOne, boneTwo, copyButton);
    }
    // getResourceName turns the recorded id into its full resource name. For example, if bone_2 is
    // missing, the message ends with that entry's name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
