/*
 * Wraps the layout LayoutRes2.activity_beepay_new by finding its twenty-one required child views
 * once and keeping them as typed final fields. Callers either use one of the inflate overloads,
 * which inflates the layout and passes its root to bind, or call bind directly on a view inflated
 * elsewhere. bind resolves every id in a fixed order and calls the constructor only when all of
 * them are present, so a constructed instance never holds a null view. When an id is absent, the
 * lookup stops at that first gap and throws a NullPointerException that names the resource.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

import com.google.android.material.appbar.AppBarLayout;
import com.jalberio.im.component.beepay.view.CusBpStatsToggle;
import com.google.android.material.tabs.TabLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public final class ActivityBeepayNewBinding implements ViewBinding {
  /**
   * Holds the same object bind received, narrowed to FrameLayout by the cast there. getRoot
   * returns it as is, so for the inflate overloads it is the layout's own root and never parent.
   */
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final FrameLayout back;

  @NonNull
  public final ImageView banner;

  @NonNull
  public final ConstraintLayout bannerContainer;

  @NonNull
  public final TextView bannerTip;

  @NonNull
  public final TextView beeId;

  @NonNull
  public final LinearLayout beeIdContainer;

  @NonNull
  public final TextView beeIdPrefix;

  @NonNull
  public final CoordinatorLayout coordinator;

  @NonNull
  public final ImageView depositIcon;

  @NonNull
  public final ImageView ivBalanceIcon;

  @NonNull
  public final ImageView ivTaskDetail;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final FrameLayout setting;

  @NonNull
  public final CusBpStatsToggle statsToggle;

  @NonNull
  public final SmartRefreshLayout swipe;

  @NonNull
  public final TabLayout tabs;

  @NonNull
  public final ImageView transferIcon;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final ViewPager2 viewPager;

  @NonNull
  public final ImageView withdrawIcon;

  /**
   * Arguments must stay in the order bind passes them. Several neighbouring parameters share a
   * type (seven ImageViews, three FrameLayouts), so a swap still compiles and binds the wrong view.
   */
  public ActivityBeepayNewBinding(@NonNull FrameLayout rootView, @NonNull AppBarLayout appbar,
      @NonNull FrameLayout back, @NonNull ImageView banner,
      @NonNull ConstraintLayout bannerContainer, @NonNull TextView bannerTip,
      @NonNull TextView beeId, @NonNull LinearLayout beeIdContainer,
      @NonNull TextView beeIdPrefix, @NonNull CoordinatorLayout coordinator,
      @NonNull ImageView depositIcon, @NonNull ImageView ivBalanceIcon,
      @NonNull ImageView ivTaskDetail, @NonNull ImageView logo, @NonNull FrameLayout setting,
      @NonNull CusBpStatsToggle statsToggle, @NonNull SmartRefreshLayout swipe,
      @NonNull TabLayout tabs, @NonNull ImageView transferIcon, @NonNull TextView tvTitle,
      @NonNull ViewPager2 viewPager,
      @NonNull ImageView withdrawIcon) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.back = back;
    this.banner = banner;
    this.bannerContainer = bannerContainer;
    this.bannerTip = bannerTip;
    this.beeId = beeId;
    this.beeIdContainer = beeIdContainer;
    this.beeIdPrefix = beeIdPrefix;
    this.coordinator = coordinator;
    this.depositIcon = depositIcon;
    this.ivBalanceIcon = ivBalanceIcon;
    this.ivTaskDetail = ivTaskDetail;
    this.logo = logo;
    this.setting = setting;
    this.statsToggle = statsToggle;
    this.swipe = swipe;
    this.tabs = tabs;
    this.transferIcon = transferIcon;
    this.tvTitle = tvTitle;
    this.viewPager = viewPager;
    this.withdrawIcon = withdrawIcon;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent with attachToParent false, so the null is never dereferenced. The
   * inflater has no container from which to build the root's layout params.
   */
  public static ActivityBeepayNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityBeepayNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the layout's own root rather than
    // parent. It uses parent only to build that root's layout params, and the addView below does
    // the attaching.
    View root = inflater.inflate(LayoutRes2.activity_beepay_new, parent, false);
    // A true flag with a null parent throws NullPointerException here, before any child lookup
    // runs.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after the optional addView, so if a required view is missing, the exception is
    // thrown with the root already added to parent.
    return bind(root);
  }

  /**
   * Lookups run in the constructor's parameter order, and the first one that fails decides the
   * error. For example, if both banner and logo are absent, the message names only banner, since
   * its check comes earlier. Any View can be passed, but a root that holds none of these ids fails
   * at appbar.
   */
  public static ActivityBeepayNewBinding bind(@NonNull View rootView) {
    // Each missing child view breaks out with its id for the error report.
    int id;
    missingId: {
      id = ResourceIds.appbar;
      // findChildViewById searches the views under rootView, not rootView itself. Its generic
      // result is cast to AppBarLayout at this assignment, so a view with this id but another
      // class throws ClassCastException instead of breaking out. The same holds for every lookup
      // below.
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = ResourceIds.back;
      FrameLayout back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = ResourceIds.banner;
      ImageView banner = ViewBindings.findChildViewById(rootView, id);
      if (banner == null) {
        break missingId;
      }

      id = ResourceIds.banner_container;
      ConstraintLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerContainer == null) {
        break missingId;
      }

      id = ResourceIds.banner_tip;
      TextView bannerTip = ViewBindings.findChildViewById(rootView, id);
      if (bannerTip == null) {
        break missingId;
      }

      id = ResourceIds.bee_id;
      TextView beeId = ViewBindings.findChildViewById(rootView, id);
      if (beeId == null) {
        break missingId;
      }

      id = ResourceIds.bee_id_container;
      LinearLayout beeIdContainer = ViewBindings.findChildViewById(rootView, id);
      if (beeIdContainer == null) {
        break missingId;
      }

      id = ResourceIds.bee_id_prefix;
      TextView beeIdPrefix = ViewBindings.findChildViewById(rootView, id);
      if (beeIdPrefix == null) {
        break missingId;
      }

      id = ResourceIds.coordinator;
      CoordinatorLayout coordinator = ViewBindings.findChildViewById(rootView, id);
      if (coordinator == null) {
        break missingId;
      }

      id = ResourceIds.deposit_icon;
      ImageView depositIcon = ViewBindings.findChildViewById(rootView, id);
      if (depositIcon == null) {
        break missingId;
      }

      id = ResourceIds.iv_balance_icon;
      ImageView ivBalanceIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivBalanceIcon == null) {
        break missingId;
      }

      id = ResourceIds.iv_task_detail;
      ImageView ivTaskDetail = ViewBindings.findChildViewById(rootView, id);
      if (ivTaskDetail == null) {
        break missingId;
      }

      id = ResourceIds.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = ResourceIds.setting;
      FrameLayout setting = ViewBindings.findChildViewById(rootView, id);
      if (setting == null) {
        break missingId;
      }

      id = ResourceIds.stats_toggle;
      // The assignment checks the found view against CusBpStatsToggle. A layout that puts a class
      // not assignable to it under stats_toggle fails here, not at first use.
      CusBpStatsToggle statsToggle = ViewBindings.findChildViewById(rootView, id);
      if (statsToggle == null) {
        break missingId;
      }

      id = ResourceIds.swipe;
      SmartRefreshLayout swipe = ViewBindings.findChildViewById(rootView, id);
      if (swipe == null) {
        break missingId;
      }

      id = ResourceIds.tabs;
      TabLayout tabs = ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      id = ResourceIds.transfer_icon;
      ImageView transferIcon = ViewBindings.findChildViewById(rootView, id);
      if (transferIcon == null) {
        break missingId;
      }

      id = ResourceIds.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = ResourceIds.view_pager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = ResourceIds.withdraw_icon;
      ImageView withdrawIcon = ViewBindings.findChildViewById(rootView, id);
      if (withdrawIcon == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or this cast throws ClassCastException after all twenty-one
      // children were found.
      return new ActivityBeepayNewBinding((FrameLayout) rootView, appbar, back, banner,
          bannerContainer, bannerTip, beeId, beeIdContainer, beeIdPrefix, coordinator, depositIcon,
          ivBalanceIcon, ivTaskDetail, logo, setting, statsToggle, swipe, tabs, transferIcon, tvTitle,
          viewPager, withdrawIcon);
    }
    // id still holds the value set just before the failed check, because each break leaves it
    // untouched. getResourceName turns it into the full resource name, so the error shows an id
    // name rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces as NullPointerException, so code that catches errors from bind or
    // inflate must catch this type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
