/*
 * Binds the fragment_personal layout, whose root is a ScrollViewIntercepted, to typed fields for
 * its bars, task rows, banner views and an included profile card. inflate creates the tree
 * detached, optionally attaches it, then calls bind. bind resolves each required child by id in a
 * fixed order and throws, naming the first id that is absent. The included profile view is wrapped
 * by PersonalProfileCardBinding.bind, so this binding holds a nested binding rather than a raw
 * view. root and scrollView hold the same view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

import com.jalberio.im.component.commonui.CommonBarView;

import wm.widget.ScrollViewIntercepted;

public final class PersonalFragmentBinding implements ViewBinding {
  /**
   * Top of the tree returned by getRoot; bind stores the same reference in scrollView.
   */
  public final ScrollViewIntercepted root;

  public final CommonBarView contPersLogout;

  /**
   * A ConstraintLayout Group, which ties together the visibility of the views it references; it is
   * looked up like any other child.
   */
  public final Group switchAccountGroup;

  /**
   * Nested binding for the included profile card, built from the view with id included_profile
   * rather than stored as a raw view.
   */
  public final PersonalProfileCardBinding profile;

  public final ImageView barArrow;

  public final ImageView barIcon;

  public final ImageView inviteBanner;

  public final View switchAccountLine;

  /**
   * Not looked up by id: bind passes the cast root here, so it is identical to root.
   */
  public final ScrollViewIntercepted scrollView;

  /**
   * Bound from ResourceIds.setting, a constant that activity_bp_pin_verify binds as a FrameLayout.
   * The type here comes from this layout.
   */
  public final CommonBarView settingsBar;

  public final View spacesDivider;

  public final LinearLayout taskBackup;

  public final LinearLayout taskSocial;

  public final LinearLayout taskWallet;

  public final TextView barText;

  public final TextView inviteBannerPrompt;

  public final CommonBarView filesBar;

  public final CommonBarView helpBar;

  public final CommonBarView mySpacesBar;

  public final CommonBarView privacyBar;

  public final CommonBarView switchAccountBar;

  public final CommonBarView underTheHoodBar;

  public final LinearLayout walletRow;

  public final View walletDivider;

  /**
   * The 24 parameters have overlapping types, so a swapped argument still compiles. bind passes
   * them in the same order the fields are declared.
   */
  public PersonalFragmentBinding(ScrollViewIntercepted root, CommonBarView contPersLogout,
      Group switchAccountGroup, PersonalProfileCardBinding profile, ImageView barArrow,
      ImageView barIcon, ImageView inviteBanner, View switchAccountLine,
      ScrollViewIntercepted scrollView, CommonBarView settingsBar, View spacesDivider,
      LinearLayout taskBackup, LinearLayout taskSocial, LinearLayout taskWallet, TextView barText,
      TextView inviteBannerPrompt, CommonBarView filesBar, CommonBarView helpBar,
      CommonBarView mySpacesBar, CommonBarView privacyBar, CommonBarView switchAccountBar,
      CommonBarView underTheHoodBar, LinearLayout walletRow, View walletDivider) {
    this.root = root;
    this.contPersLogout = contPersLogout;
    this.switchAccountGroup = switchAccountGroup;
    this.profile = profile;
    this.barArrow = barArrow;
    this.barIcon = barIcon;
    this.inviteBanner = inviteBanner;
    this.switchAccountLine = switchAccountLine;
    this.scrollView = scrollView;
    this.settingsBar = settingsBar;
    this.spacesDivider = spacesDivider;
    this.taskBackup = taskBackup;
    this.taskSocial = taskSocial;
    this.taskWallet = taskWallet;
    this.barText = barText;
    this.inviteBannerPrompt = inviteBannerPrompt;
    this.filesBar = filesBar;
    this.helpBar = helpBar;
    this.mySpacesBar = mySpacesBar;
    this.privacyBar = privacyBar;
    this.switchAccountBar = switchAccountBar;
    this.underTheHoodBar = underTheHoodBar;
    this.walletRow = walletRow;
    this.walletDivider = walletDivider;
  }

  @Override
  public ScrollViewIntercepted getRoot() {
    return root;
  }

  public static PersonalFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The parent is passed so it can supply layout params, but attach is false. attachToParent
    // true with a null parent throws at addView.
    View root = inflater.inflate(LayoutRes2.fragment_personal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PersonalFragmentBinding bind(View rootView) {
    // Stops at the first missing view; id then holds its resource id.
    int id;
    missingId: {
      // Lookups follow the alphabetical order of resource names, so when several views are absent
      // the message names the one earliest in that order.
      id = ResourceIds.cont_pers_logout;
      CommonBarView contPersLogout = ViewBindings.findChildViewById(rootView, id);
      if (contPersLogout == null) {
        break missingId;
      }

      id = ResourceIds.group_switch_account;
      Group switchAccountGroup = ViewBindings.findChildViewById(rootView, id);
      if (switchAccountGroup == null) {
        break missingId;
      }

      id = ResourceIds.included_profile;
      // Looked up as a plain View, then handed to PersonalProfileCardBinding.bind, whose result
      // takes its place in the binding.
      View profile = ViewBindings.findChildViewById(rootView, id);
      if (profile == null) {
        break missingId;
      }
      // Runs in the middle of the sequence, before the lookups below, and the raw profile view is
      // not kept.
      PersonalProfileCardBinding binding_profile = PersonalProfileCardBinding.bind(profile);

      id = ResourceIds.iv_cus_common_bar_arrow;
      ImageView barArrow = ViewBindings.findChildViewById(rootView, id);
      if (barArrow == null) {
        break missingId;
      }

      id = ResourceIds.iv_cus_common_bar_icon;
      ImageView barIcon = ViewBindings.findChildViewById(rootView, id);
      if (barIcon == null) {
        break missingId;
      }

      id = ResourceIds.iv_pers_invite_banner;
      ImageView inviteBanner = ViewBindings.findChildViewById(rootView, id);
      if (inviteBanner == null) {
        break missingId;
      }

      id = ResourceIds.line_switch_account;
      View switchAccountLine = ViewBindings.findChildViewById(rootView, id);
      if (switchAccountLine == null) {
        break missingId;
      }

      // Cast placed between lookups: a root of another type throws ClassCastException only after
      // the seven lookups above succeed.
      ScrollViewIntercepted root = (ScrollViewIntercepted) rootView;

      id = ResourceIds.setting;
      CommonBarView settingsBar = ViewBindings.findChildViewById(rootView, id);
      if (settingsBar == null) {
        break missingId;
      }

      id = ResourceIds.spaces_div;
      View spacesDivider = ViewBindings.findChildViewById(rootView, id);
      if (spacesDivider == null) {
        break missingId;
      }

      id = ResourceIds.task_backup;
      LinearLayout taskBackup = ViewBindings.findChildViewById(rootView, id);
      if (taskBackup == null) {
        break missingId;
      }

      id = ResourceIds.task_social;
      LinearLayout taskSocial = ViewBindings.findChildViewById(rootView, id);
      if (taskSocial == null) {
        break missingId;
      }

      id = ResourceIds.task_wallet;
      LinearLayout taskWallet = ViewBindings.findChildViewById(rootView, id);
      if (taskWallet == null) {
        break missingId;
      }

      id = ResourceIds.tv_cus_common_bar_text;
      TextView barText = ViewBindings.findChildViewById(rootView, id);
      if (barText == null) {
        break missingId;
      }

      id = ResourceIds.tv_pers_invite_banner_prompt;
      TextView inviteBannerPrompt = ViewBindings.findChildViewById(rootView, id);
      if (inviteBannerPrompt == null) {
        break missingId;
      }

      id = ResourceIds.view_pers_files_bar;
      CommonBarView filesBar = ViewBindings.findChildViewById(rootView, id);
      if (filesBar == null) {
        break missingId;
      }

      id = ResourceIds.view_pers_help_bar;
      CommonBarView helpBar = ViewBindings.findChildViewById(rootView, id);
      if (helpBar == null) {
        break missingId;
      }

      id = ResourceIds.view_pers_my_spaces;
      CommonBarView mySpacesBar = ViewBindings.findChildViewById(rootView, id);
      if (mySpacesBar == null) {
        break missingId;
      }

      id = ResourceIds.view_pers_privacy_bar;
      CommonBarView privacyBar = ViewBindings.findChildViewById(rootView, id);
      if (privacyBar == null) {
        break missingId;
      }

      id = ResourceIds.view_pers_switch_account;
      CommonBarView switchAccountBar = ViewBindings.findChildViewById(rootView, id);
      if (switchAccountBar == null) {
        break missingId;
      }

      id = ResourceIds.view_pers_under_the_hood_bar;
      CommonBarView underTheHoodBar = ViewBindings.findChildViewById(rootView, id);
      if (underTheHoodBar == null) {
        break missingId;
      }

      id = ResourceIds.wallet;
      // ResourceIds.wallet is a LinearLayout row here. The same constant names a CommonButton in
      // activity_bp_task_detail, so each bind casts according to its own layout.
      LinearLayout walletRow = ViewBindings.findChildViewById(rootView, id);
      if (walletRow == null) {
        break missingId;
      }

      id = ResourceIds.wallet_bottom_div;
      View walletDivider = ViewBindings.findChildViewById(rootView, id);
      if (walletDivider == null) {
        break missingId;
      }

      // The local root is passed as scrollView, while rootView, cast again, becomes root, giving
      // two fields for one view.
      return new PersonalFragmentBinding((ScrollViewIntercepted) rootView, contPersLogout,
          switchAccountGroup, binding_profile, barArrow, barIcon, inviteBanner, switchAccountLine,
          root, settingsBar, spacesDivider, taskBackup, taskSocial, taskWallet, barText,
          inviteBannerPrompt, filesBar, helpBar, mySpacesBar, privacyBar, switchAccountBar,
          underTheHoodBar, walletRow, walletDivider);
    }
    // Example: if every view through task_wallet is present but tv_cus_common_bar_text is absent,
    // id is that constant here and the NullPointerException message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
