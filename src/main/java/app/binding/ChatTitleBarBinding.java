/*
 * Binds the cus_chat_title_bar_view layout, which is inflated straight into a caller-supplied
 * parent, to seven typed child views. inflate attaches the layout's views to parent and then binds
 * parent itself, so the returned rootView is that parent and not a newly created root. bind looks
 * up each child by id in a fixed order and throws a NullPointerException naming the first one it
 * could not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

public final class ChatTitleBarBinding implements ViewBinding {
  /**
   * This is typed as a plain View because it is whatever view was passed to bind, which after
   * inflate is the caller's parent.
   */
  @NonNull
  public final View rootView;

  @NonNull
  public final LinearLayout chatBack;

  @NonNull
  public final ImageView chatCall;

  @NonNull
  public final FrameLayout chatCancel;

  @NonNull
  public final TextView chatName;

  @NonNull
  public final RelativeLayout chatSetting;

  @NonNull
  public final ImageView backIcon;

  @NonNull
  public final View debugEntry;

  public ChatTitleBarBinding(@NonNull View rootView, @NonNull LinearLayout chatBack,
      @NonNull ImageView chatCall, @NonNull FrameLayout chatCancel, @NonNull TextView chatName,
      @NonNull RelativeLayout chatSetting, @NonNull ImageView backIcon, @NonNull View debugEntry) {
    this.rootView = rootView;
    this.chatBack = chatBack;
    this.chatCall = chatCall;
    this.chatCancel = chatCancel;
    this.chatName = chatName;
    this.chatSetting = chatSetting;
    this.backIcon = backIcon;
    this.debugEntry = debugEntry;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatTitleBarBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // parent must be present because the layout is inflated into it and it then becomes the root
    // that bind searches.
    if (parent == null) {
          throw new NullPointerException("parent");
    }
    // The two-argument inflate with a non-null root attaches the new views to parent, so no
    // addView follows; calling this twice on one parent adds the views twice.
    inflater.inflate(LayoutRes2.cus_chat_title_bar_view, parent);
    // Binding parent rather than the inflated view means the lookups search all of parent's
    // children, including any views it held before this call.
    return bind(parent);
  }

  @NonNull
  public static ChatTitleBarBinding bind(@NonNull View rootView) {
    // On a missing child view, viewId holds the id that was not found.
    int viewId;
    // Seven ids are checked in field order; for example, if chat_back through chat_setting exist
    // but the back icon does not, viewId stops at iv_activity_edit_profile_title_back and that
    // resource name is reported.
    missingId: {
      viewId = ResourceIds.chat_back;
      LinearLayout chatBack = ViewBindings.findChildViewById(rootView, viewId);
      if (chatBack == null) {
        break missingId;
      }

      viewId = ResourceIds.chat_call;
      ImageView chatCall = ViewBindings.findChildViewById(rootView, viewId);
      if (chatCall == null) {
        break missingId;
      }

      viewId = ResourceIds.chat_cancel;
      FrameLayout chatCancel = ViewBindings.findChildViewById(rootView, viewId);
      if (chatCancel == null) {
        break missingId;
      }

      viewId = ResourceIds.chat_name;
      TextView chatName = ViewBindings.findChildViewById(rootView, viewId);
      if (chatName == null) {
        break missingId;
      }

      viewId = ResourceIds.chat_setting;
      RelativeLayout chatSetting = ViewBindings.findChildViewById(rootView, viewId);
      if (chatSetting == null) {
        break missingId;
      }

      viewId = ResourceIds.iv_activity_edit_profile_title_back;
      ImageView backIcon = ViewBindings.findChildViewById(rootView, viewId);
      if (backIcon == null) {
        break missingId;
      }

      viewId = ResourceIds.debug_entrance;
      View debugEntry = ViewBindings.findChildViewById(rootView, viewId);
      if (debugEntry == null) {
        break missingId;
      }

      // No cast is made here, so a root of any View type is accepted.
      return new ChatTitleBarBinding(rootView, chatBack, chatCall, chatCancel, chatName,
          chatSetting, backIcon, debugEntry);
    }
    String missingId = rootView.getResources().getResourceName(viewId);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
