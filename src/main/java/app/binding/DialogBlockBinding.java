/*
 * Binds three TextViews of a dialog layout whose root is a LinearLayout; the views are found under
 * the ids confirm, title and tv_dialog_cancel. Both inflate overloads end in bind, which fails
 * with the resource name of the first child that is missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

public final class DialogBlockBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView confirm;

  @NonNull
  public final TextView dialogCancel;

  @NonNull
  public final TextView title;

  /**
   * The parameters run confirm, title, dialogCancel, which differs from the field declaration
   * order, so direct callers must follow this signature and not the field list.
   */
  public DialogBlockBinding(@NonNull LinearLayout rootView, @NonNull TextView confirm,
      @NonNull TextView title, @NonNull TextView dialogCancel) {
    this.rootView = rootView;
    this.confirm = confirm;
    this.title = title;
    this.dialogCancel = dialogCancel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBlockBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root is left unattached and has no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBlockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so bind receives the layout root, and addView below does any
    // attaching; attachToParent true needs a non-null parent.
    View root = inflater.inflate(LayoutRes2.dialog_block, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBlockBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out with its id.
    int id;
    missingId: {
      id = ResourceIds.confirm;
      TextView confirm = ViewBindings.findChildViewById(rootView, id);
      if (confirm == null) {
        break missingId;
      }

      id = ResourceIds.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The field dialogCancel comes from the id tv_dialog_cancel, the only lookup here whose id
      // differs from its field name.
      id = ResourceIds.tv_dialog_cancel;
      TextView dialogCancel = ViewBindings.findChildViewById(rootView, id);
      if (dialogCancel == null) {
        break missingId;
      }

      // The argument order matches the constructor signature; the cast throws ClassCastException
      // if the root is not a LinearLayout.
      return new DialogBlockBinding((LinearLayout) rootView, confirm, title, dialogCancel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message ends with the package:id/entry name of the first missing id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
