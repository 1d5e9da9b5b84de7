/*
 * Binds a dialog layout made of a LinearLayout root, an inner LinearLayout container and a cancel
 * text view. Either inflate overload ends in bind. bind finds the container first and the cancel
 * view second, and throws naming whichever one is absent first.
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

public final class DialogMultiItemsBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout itemsContainer;

  @NonNull
  public final TextView cancelButton;

  public DialogMultiItemsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout itemsContainer, @NonNull TextView cancelButton) {
    this.rootView = rootView;
    this.itemsContainer = itemsContainer;
    this.cancelButton = cancelButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMultiItemsBinding inflate(@NonNull LayoutInflater inflater) {
    return DialogMultiItemsBinding.inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMultiItemsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so that the returned view is the dialog's own root even
    // when parent is given.
    View root = inflater.inflate(LayoutRes2.dialog_multi_items, parent, false);
    if (attachToParent) {
      // Attaching requires a non-null parent; addView is called on it without a check.
      parent.addView(root);
    }
    return DialogMultiItemsBinding.bind(root);
  }

  @NonNull
  public static DialogMultiItemsBinding bind(@NonNull View rootView) {
    // Remembers the id under lookup for the error message.
    int id;
    missingId: {
      id = ResourceIds.items_container;
      LinearLayout itemsContainer = ViewBindings.findChildViewById(rootView, id);
      if (itemsContainer == null) {
        break missingId;
      }

      // Reached only once the container was found; when both views are absent, the message names
      // the container's id.
      id = ResourceIds.tv_dialog_cancel;
      TextView cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new DialogMultiItemsBinding((LinearLayout) rootView, itemsContainer, cancelButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
