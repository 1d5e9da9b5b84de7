/*
 * Binds the activity_debug_notification layout. inflate creates the tree, and bind finds the
 * single ChatView child by id and pairs it with the LinearLayout root. A missing child ends in a
 * NullPointerException that names its resource id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalberio.im.component.commonui.bubble.ChatView;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

public final class DebugNotificationBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ChatView bubble;

  public DebugNotificationBinding(@NonNull LinearLayout rootView, @NonNull ChatView bubble) {
    this.rootView = rootView;
    this.bubble = bubble;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DebugNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment; the caller adds the returned root where needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DebugNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params; if attachToParent is true, parent must be non-null for
    // the addView call.
    View root = inflater.inflate(LayoutRes2.activity_debug_notification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DebugNotificationBinding bind(@NonNull View rootView) {
    // On a missing child view, viewId holds the id that was not found.
    int viewId;
    missingId: {
      // Only one id is needed, so the block has a single exit; on failure, viewId holds
      // cv_msg_list_left_item_bubble.
      viewId = ResourceIds.cv_msg_list_left_item_bubble;
      ChatView bubble = ViewBindings.findChildViewById(rootView, viewId);
      if (bubble == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      return new DebugNotificationBinding((LinearLayout) rootView, bubble);
    }
    String missingId = rootView.getResources().getResourceName(viewId);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
