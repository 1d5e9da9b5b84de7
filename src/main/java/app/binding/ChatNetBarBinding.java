/*
 * Binds the cus_chat_net_bar_view layout to typed fields. inflate builds the view tree and passes
 * its root to bind. bind finds the description text and the icon by id and stores them with the
 * ConstraintLayout root in one final holder, or throws naming the first child it could not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

public final class ChatNetBarBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView netDesc;

  @NonNull
  public final ImageView netIcon;

  public ChatNetBarBinding(@NonNull ConstraintLayout rootView, @NonNull TextView netDesc,
      @NonNull ImageView netIcon) {
    this.rootView = rootView;
    this.netDesc = netDesc;
    this.netIcon = netIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatNetBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params, because attachToRoot is false here; attaching is done
    // by the addView below, which needs parent to be non-null whenever attachToParent is true.
    View root = inflater.inflate(LayoutRes2.cus_chat_net_bar_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatNetBarBinding bind(@NonNull View rootView) {
    // On a missing child view, viewId holds the id that was not found.
    int viewId;
    // Children are checked in field order, and the first null leaves the block; for example, if
    // the description is found but the icon is not, viewId still holds chat_net_icon and that name
    // goes into the exception.
    missingId: {
      viewId = ResourceIds.chat_net_desc;
      TextView netDesc = ViewBindings.findChildViewById(rootView, viewId);
      if (netDesc == null) {
        break missingId;
      }

      viewId = ResourceIds.chat_net_icon;
      ImageView netIcon = ViewBindings.findChildViewById(rootView, viewId);
      if (netIcon == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout.
      return new ChatNetBarBinding((ConstraintLayout) rootView, netDesc, netIcon);
    }
    String missingId = rootView.getResources().getResourceName(viewId);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
