/*
 * Binds the cus_net_work_error layout into a caller's container. inflate adds the inflated content
 * straight into the given parent and then binds the parent itself, so rootView is the container,
 * not a new view. bind finds the icon, reload card and name text below that root and throws a
 * NullPointerException naming the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;


public final class NetworkErrorBinding implements ViewBinding {
  /**
   * Declared as a plain View because it is whatever parent or view was passed to bind. getRoot
   * therefore returns the caller's container when the binding comes from inflate.
   */
  @NonNull
  public final View rootView;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final CardView reload;

  @NonNull
  public final TextView tvUnivDiscoveryListItemName;

  public NetworkErrorBinding(@NonNull View rootView, @NonNull ImageView ivIcon,
      @NonNull CardView reload, @NonNull TextView tvUnivDiscoveryListItemName) {
    this.rootView = rootView;
    this.ivIcon = ivIcon;
    this.reload = reload;
    this.tvUnivDiscoveryListItemName = tvUnivDiscoveryListItemName;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static NetworkErrorBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The parent is required, since the content is added into it. A null parent throws a
    // NullPointerException with the message parent before any inflation.
    if (parent == null) {
        throw new NullPointerException("parent");
    }
    // The two-argument inflate with a non-null root attaches the new views to parent. Its return
    // value is the parent, so it is ignored and parent is bound instead.
    inflater.inflate(LayoutRes2.cus_net_work_error, parent);
    // Lookups run over the whole parent, so children the parent held before this call are searched
    // too.
    return bind(parent);
  }

  @NonNull
  public static NetworkErrorBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its resource id left in id.
    int id;
    missingId: {
      id = ResourceIds.iv_icon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = ResourceIds.reload;
      CardView reload = ViewBindings.findChildViewById(rootView, id);
      if (reload == null) {
        break missingId;
      }

      id = ResourceIds.tv_univ_discovery_list_item_name;
      TextView tvUnivDiscoveryListItemName = ViewBindings.findChildViewById(rootView, id);
      if (tvUnivDiscoveryListItemName == null) {
        break missingId;
      }

      // No cast is made on rootView, so any View works as the root, including the caller's
      // container.
      return new NetworkErrorBinding(rootView, ivIcon, reload, tvUnivDiscoveryListItemName);
    }
    // The id still names the failed lookup, for example reload if iv_icon was found but reload was
    // not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
