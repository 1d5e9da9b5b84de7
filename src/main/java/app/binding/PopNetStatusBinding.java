/*
 * Binds a popup layout with count, description and detail text views and an icon inside a
 * ConstraintLayout root. The inflate overloads inflate the layout detached, optionally add it to a
 * parent, and then call bind. bind checks the four ids in a fixed order and throws naming the
 * first absent one.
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

public final class PopNetStatusBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView netPopCount;

  @NonNull
  public final TextView netPopDesc;

  @NonNull
  public final TextView netPopDetail;

  @NonNull
  public final ImageView netPopIcon;

  public PopNetStatusBinding(@NonNull ConstraintLayout rootView, @NonNull TextView netPopCount,
      @NonNull TextView netPopDesc, @NonNull TextView netPopDetail,
      @NonNull ImageView netPopIcon) {
    this.rootView = rootView;
    this.netPopCount = netPopCount;
    this.netPopDesc = netPopDesc;
    this.netPopDetail = netPopDetail;
    this.netPopIcon = netPopIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopNetStatusBinding inflate(@NonNull LayoutInflater inflater) {
    return PopNetStatusBinding.inflate(inflater, null, false);
  }

  @NonNull
  public static PopNetStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so that the ConstraintLayout root, not parent, is handed to
    // bind.
    View root = inflater.inflate(LayoutRes2.pop_net_status, parent, false);
    if (attachToParent) {
      // Attaching calls addView on parent directly, so parent must be non-null when attachToParent
      // is true.
      parent.addView(root);
    }
    return PopNetStatusBinding.bind(root);
  }

  @NonNull
  public static PopNetStatusBinding bind(@NonNull View rootView) {
    // Tracks the current id so that an early break reports the right view.
    int id;
    missingId: {
      // Lookups run in the order count, description, detail, icon; the first missing id is the one
      // reported.
      id = ResourceIds.chat_net_pop_count;
      TextView netPopCount = ViewBindings.findChildViewById(rootView, id);
      if (netPopCount == null) {
        break missingId;
      }

      id = ResourceIds.chat_net_pop_desc;
      TextView netPopDesc = ViewBindings.findChildViewById(rootView, id);
      if (netPopDesc == null) {
        break missingId;
      }

      id = ResourceIds.chat_net_pop_detail;
      TextView netPopDetail = ViewBindings.findChildViewById(rootView, id);
      if (netPopDetail == null) {
        break missingId;
      }

      id = ResourceIds.chat_net_pop_icon;
      ImageView netPopIcon = ViewBindings.findChildViewById(rootView, id);
      if (netPopIcon == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here.
      return new PopNetStatusBinding((ConstraintLayout) rootView, netPopCount, netPopDesc,
          netPopDetail, netPopIcon);
    }
    // Turns the failing id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
