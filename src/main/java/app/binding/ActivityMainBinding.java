/*
 * Binds the main screen layout, whose LinearLayout root holds a bottom navigation bar, a fragment
 * container, a title area and several tab title and indicator views. bind resolves eighteen
 * descendants by resource id in a fixed order and breaks to a NullPointerException naming the
 * first one that is absent. Both inflate overloads finish in bind. The constructor takes the root
 * twice, as its first and third parameters, and bind passes the same cast object for both, so
 * rootView and rootLayout are identical.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

import com.jalberio.im.component.commonui.textview.MultiDevicesBubble;

import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind passes the same object that also fills rootLayout.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final BottomNavigationViewEx bottomNav;

  @NonNull
  public final View debugEntrance;

  @NonNull
  public final ImageView ivChatTabMultiDevicesIcon;

  @NonNull
  public final FrameLayout ivMainTitleIconCrossContainer;

  @NonNull
  public final ImageView ivSpaceTabNotiIcon;

  @NonNull
  public final FragmentContainerView navHostContainer;

  @NonNull
  public final ProgressBar pbActionbarChatTabTitle;

  @NonNull
  public final View statusHolder;

  @NonNull
  public final ConstraintLayout title;

  @NonNull
  public final TextView tvActionbarChatTabTitle;

  @NonNull
  public final TextView tvActionbarConnTabTitle;

  @NonNull
  public final TextView tvActionbarPersTabTitle;

  @NonNull
  public final TextView tvActionbarSpaceTabTitle;

  @NonNull
  public final MultiDevicesBubble tvChatTabMultiDevicesBubble;

  @NonNull
  public final View tvSpaceTabNotiUnreadDot;

  @NonNull
  public final RelativeLayout viewChatTabMultiDevicesContainer;

  @NonNull
  public final View viewMasterModeLine;

  @NonNull
  public final RelativeLayout viewSpaceTabSpaceNotiContainer;

  /**
   * Filled from the constructor's third parameter, root, even though it is declared last among the
   * fields.
   */
  @NonNull
  public final LinearLayout rootLayout;

  /**
   * Parameter order does not follow field order: root, the third parameter, is stored in
   * rootLayout at the end. A caller building a binding directly must respect this position, since
   * views of compatible types would be accepted in the wrong slot.
   */
  public ActivityMainBinding(@NonNull LinearLayout rootView,
      @NonNull BottomNavigationViewEx bottomNav, @NonNull LinearLayout root,
      @NonNull View debugEntrance, @NonNull ImageView ivChatTabMultiDevicesIcon,
      @NonNull FrameLayout ivMainTitleIconCrossContainer, @NonNull ImageView ivSpaceTabNotiIcon,
      @NonNull FragmentContainerView navHostContainer, @NonNull ProgressBar pbActionbarChatTabTitle,
      @NonNull View statusHolder, @NonNull ConstraintLayout title,
      @NonNull TextView tvActionbarChatTabTitle, @NonNull TextView tvActionbarConnTabTitle,
      @NonNull TextView tvActionbarPersTabTitle, @NonNull TextView tvActionbarSpaceTabTitle,
      @NonNull MultiDevicesBubble tvChatTabMultiDevicesBubble,
      @NonNull View tvSpaceTabNotiUnreadDot,
      @NonNull RelativeLayout viewChatTabMultiDevicesContainer, @NonNull View viewMasterModeLine,
      @NonNull RelativeLayout viewSpaceTabSpaceNotiContainer) {
    this.rootView = rootView;
    this.bottomNav = bottomNav;
    this.debugEntrance = debugEntrance;
    this.ivChatTabMultiDevicesIcon = ivChatTabMultiDevicesIcon;
    this.ivMainTitleIconCrossContainer = ivMainTitleIconCrossContainer;
    this.ivSpaceTabNotiIcon = ivSpaceTabNotiIcon;
    this.navHostContainer = navHostContainer;
    this.pbActionbarChatTabTitle = pbActionbarChatTabTitle;
    this.statusHolder = statusHolder;
    this.title = title;
    this.tvActionbarChatTabTitle = tvActionbarChatTabTitle;
    this.tvActionbarConnTabTitle = tvActionbarConnTabTitle;
    this.tvActionbarPersTabTitle = tvActionbarPersTabTitle;
    this.tvActionbarSpaceTabTitle = tvActionbarSpaceTabTitle;
    this.tvChatTabMultiDevicesBubble = tvChatTabMultiDevicesBubble;
    this.tvSpaceTabNotiUnreadDot = tvSpaceTabNotiUnreadDot;
    this.viewChatTabMultiDevicesContainer = viewChatTabMultiDevicesContainer;
    this.viewMasterModeLine = viewMasterModeLine;
    this.viewSpaceTabSpaceNotiContainer = viewSpaceTabSpaceNotiContainer;
    this.rootLayout = root;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the root detached and without parent-derived layout params; the caller
    // attaches getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the layout's own root rather than the
    // parent, which is what bind must search.
    View root = inflater.inflate(LayoutRes2.activity_main, parent, false);
    // When true, parent must be non-null for addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that after a break it still names the failing lookup.
    int id;
    // The first null result jumps past the constructor call to the throw, so views after the
    // missing one are never checked.
    missingId: {
      id = ResourceIds.bottom_nav;
      BottomNavigationViewEx bottomNav = ViewBindings.findChildViewById(rootView, id);
      if (bottomNav == null) {
        break missingId;
      }

      // The cast runs after only the bottom_nav lookup. A root that is not a LinearLayout
      // therefore throws ClassCastException here, before the remaining seventeen lookups, rather
      // than the missing-view exception.
      LinearLayout root = (LinearLayout) rootView;

      id = ResourceIds.debug_entrance;
      View debugEntrance = ViewBindings.findChildViewById(rootView, id);
      if (debugEntrance == null) {
        break missingId;
      }

      id = ResourceIds.iv_chat_tab_multi_devices_icon;
      ImageView ivChatTabMultiDevicesIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivChatTabMultiDevicesIcon == null) {
        break missingId;
      }

      id = ResourceIds.iv_main_title_icon_cross_container;
      FrameLayout ivMainTitleIconCrossContainer = ViewBindings.findChildViewById(rootView, id);
      if (ivMainTitleIconCrossContainer == null) {
        break missingId;
      }

      id = ResourceIds.iv_space_tab_noti_icon;
      ImageView ivSpaceTabNotiIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivSpaceTabNotiIcon == null) {
        break missingId;
      }

      id = ResourceIds.nav_host_container;
      // The id must resolve to a FragmentContainerView; a view of another class here would fail
      // the implicit cast rather than the null check.
      FragmentContainerView navHostContainer = ViewBindings.findChildViewById(rootView, id);
      if (navHostContainer == null) {
        break missingId;
      }

      id = ResourceIds.pb_actionbar_chat_tab_title;
      ProgressBar pbActionbarChatTabTitle = ViewBindings.findChildViewById(rootView, id);
      if (pbActionbarChatTabTitle == null) {
        break missingId;
      }

      id = ResourceIds.status_holder;
      View statusHolder = ViewBindings.findChildViewById(rootView, id);
      if (statusHolder == null) {
        break missingId;
      }

      // ResourceIds.title is the same constant ActivityAddContactBinding looks up as a TextView.
      // Each binding searches only its own root, so the ids do not clash, but the class found
      // under this id in this layout must be a ConstraintLayout.
      id = ResourceIds.title;
      ConstraintLayout title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = ResourceIds.tv_actionbar_chat_tab_title;
      TextView tvActionbarChatTabTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvActionbarChatTabTitle == null) {
        break missingId;
      }

      id = ResourceIds.tv_actionbar_conn_tab_title;
      TextView tvActionbarConnTabTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvActionbarConnTabTitle == null) {
        break missingId;
      }

      id = ResourceIds.tv_actionbar_pers_tab_title;
      TextView tvActionbarPersTabTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvActionbarPersTabTitle == null) {
        break missingId;
      }

      id = ResourceIds.tv_actionbar_space_tab_title;
      TextView tvActionbarSpaceTabTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvActionbarSpaceTabTitle == null) {
        break missingId;
      }

      id = ResourceIds.tv_chat_tab_multi_devices_bubble;
      // Typed as MultiDevicesBubble; the view under this id must be that class or a subclass, or
      // the assignment throws ClassCastException.
      MultiDevicesBubble tvChatTabMultiDevicesBubble = ViewBindings.findChildViewById(rootView, id);
      if (tvChatTabMultiDevicesBubble == null) {
        break missingId;
      }

      id = ResourceIds.tv_space_tab_noti_unread_dot;
      View tvSpaceTabNotiUnreadDot = ViewBindings.findChildViewById(rootView, id);
      if (tvSpaceTabNotiUnreadDot == null) {
        break missingId;
      }

      id = ResourceIds.view_chat_tab_multi_devices_container;
      RelativeLayout viewChatTabMultiDevicesContainer = ViewBindings.findChildViewById(rootView, id);
      if (viewChatTabMultiDevicesContainer == null) {
        break missingId;
      }

      id = ResourceIds.view_master_mode_line;
      View viewMasterModeLine = ViewBindings.findChildViewById(rootView, id);
      if (viewMasterModeLine == null) {
        break missingId;
      }

      id = ResourceIds.view_space_tab_space_noti_container;
      RelativeLayout viewSpaceTabSpaceNotiContainer = ViewBindings.findChildViewById(rootView, id);
      if (viewSpaceTabSpaceNotiContainer == null) {
        break missingId;
      }

      // root is passed in both the first and third positions, giving rootView and rootLayout the
      // same LinearLayout.
      return new ActivityMainBinding(root, bottomNav, root, debugEntrance,
          ivChatTabMultiDevicesIcon, ivMainTitleIconCrossContainer, ivSpaceTabNotiIcon,
          navHostContainer, pbActionbarChatTabTitle, statusHolder, title, tvActionbarChatTabTitle,
          tvActionbarConnTabTitle, tvActionbarPersTabTitle, tvActionbarSpaceTabTitle,
          tvChatTabMultiDevicesBubble, tvSpaceTabNotiUnreadDot, viewChatTabMultiDevicesContainer,
          viewMasterModeLine, viewSpaceTabSpaceNotiContainer);
    }
    // The id left by the break is converted to its resource name so the message identifies the
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
