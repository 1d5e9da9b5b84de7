/*
 * Binds the dialog_compose_container layout, whose LinearLayout root must contain one ComposeView
 * under view_compose. inflate inflates the layout and passes its root to bind. bind throws a
 * NullPointerException naming view_compose if that view is absent; otherwise it builds the
 * binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBindings;
import app.res2.LayoutRes2;
import app.res2.ResourceIds;

public final class ComposeDialogContainerBinding implements androidx.viewbinding.ViewBinding {

  /**
   * The only child that is looked up, found somewhere below the root rather than as the root
   * itself.
   */
  public final androidx.compose.ui.platform.ComposeView composeView;

  public final android.widget.LinearLayout rootView;

  public ComposeDialogContainerBinding(android.widget.LinearLayout rootView,
      androidx.compose.ui.platform.ComposeView composeView) {
    this.rootView = rootView;
    this.composeView = composeView;
  }

  @Override
  public android.widget.LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root gets no layout params derived from a parent until it is added to a
   * container.
   */
  public static ComposeDialogContainerBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ComposeDialogContainerBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutRes2.dialog_compose_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ComposeDialogContainerBinding bind(View rootView) {
    // Leaves the block with the id of the first required child that is missing.
    int id;
    missingId: {
      // With a single lookup, any failure here always reports view_compose.
      id = ResourceIds.view_compose;
      androidx.compose.ui.platform.ComposeView composeView = ViewBindings.findChildViewById(rootView, id);
      if (composeView == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails with a ClassCastException at this cast.
      return new ComposeDialogContainerBinding((android.widget.LinearLayout) rootView, composeView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
