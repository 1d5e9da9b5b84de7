/*
 * Binds the dialog_edit_profile layout: a LinearLayout root holding a NumberPicker and two
 * TextViews used as cancel and confirm controls. inflate inflates the layout and passes its root
 * to bind. bind checks the three ids in order and throws a NullPointerException naming the first
 * missing one; otherwise it stores the views in final fields.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBindings;
import app.res2.LayoutRes2;
import app.res2.ResourceIds;

public final class EditProfileDialogBinding implements androidx.viewbinding.ViewBinding {

  /**
   * cancelButton and confirmButton are TextViews despite their names, so only methods of TextView
   * and View are available on them without a cast.
   */
  public final android.widget.TextView cancelButton;

  public final android.widget.TextView confirmButton;

  public final android.widget.NumberPicker picker;

  public final android.widget.LinearLayout rootView;

  /**
   * The parameter order is picker, cancel, confirm, matching the lookups in bind. The constructor
   * checks nothing.
   */
  public EditProfileDialogBinding(android.widget.LinearLayout rootView,
      android.widget.NumberPicker picker, android.widget.TextView cancelButton,
      android.widget.TextView confirmButton) {
    this.rootView = rootView;
    this.picker = picker;
    this.cancelButton = cancelButton;
    this.confirmButton = confirmButton;
  }

  @Override
  public android.widget.LinearLayout getRoot() {
    return rootView;
  }

  public static EditProfileDialogBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static EditProfileDialogBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutRes2.dialog_edit_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static EditProfileDialogBinding bind(View rootView) {
    // Leaves the block with the id of the first required child that is missing.
    int id;
    missingId: {
      // The picker is checked first, so when several ids are missing, picker is the one that is
      // reported.
      id = ResourceIds.picker;
      android.widget.NumberPicker picker = ViewBindings.findChildViewById(rootView, id);
      if (picker == null) {
        break missingId;
      }

      id = ResourceIds.tv_dialog_edit_profile_cancel;
      android.widget.TextView cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = ResourceIds.tv_dialog_edit_profile_confirm;
      android.widget.TextView confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      // The cast to LinearLayout happens last and throws a ClassCastException for a root of any
      // other type.
      return new EditProfileDialogBinding((android.widget.LinearLayout) rootView, picker,
          cancelButton, confirmButton);
    }
    // Reached only after a break; id still holds the failing lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
