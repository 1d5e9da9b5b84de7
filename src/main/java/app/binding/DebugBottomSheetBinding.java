/*
 * Binds the activity_debug_bottom_sheet layout to typed fields. inflate creates the tree and hands
 * the root to bind, which finds the edit field and the translate text by id. The root also serves
 * as container, so rootView and container point at the same ConstraintLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

public final class DebugBottomSheetBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final EditText edit;

  @NonNull
  public final TextView translate;

  public DebugBottomSheetBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull EditText edit, @NonNull TextView translate) {
    this.rootView = rootView;
    this.container = container;
    this.edit = edit;
    this.translate = translate;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DebugBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has nothing to take layout params from, and nothing is
    // attached; the caller places the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DebugBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params; addView below requires parent to be non-null when
    // attachToParent is true.
    View root = inflater.inflate(LayoutRes2.activity_debug_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DebugBottomSheetBinding bind(@NonNull View rootView) {
    // On a missing child view, viewId holds the id that was not found.
    int viewId;
    missingId: {
      // container is the root itself, not a looked-up child, so this cast throws
      // ClassCastException before any id is checked if the root is not a ConstraintLayout.
      ConstraintLayout container = (ConstraintLayout) rootView;

      // edit is checked before translate; if both are missing, only edit is reported, because the
      // block exits at the first null.
      viewId = ResourceIds.edit;
      EditText edit = ViewBindings.findChildViewById(rootView, viewId);
      if (edit == null) {
        break missingId;
      }

      viewId = ResourceIds.translate;
      TextView translate = ViewBindings.findChildViewById(rootView, viewId);
      if (translate == null) {
        break missingId;
      }

      return new DebugBottomSheetBinding((ConstraintLayout) rootView, container, edit, translate);
    }
    String missingId = rootView.getResources().getResourceName(viewId);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
