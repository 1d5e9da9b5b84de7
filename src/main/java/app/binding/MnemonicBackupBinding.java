/*
 * Binds the activity_mnemonic_backup layout to final fields: a title bar, a scroll view, a
 * password field with its error text and underline, two mnemonic list views, their two constraint
 * Groups, a reveal button and tip views. inflate creates the tree and passes the root to bind,
 * which checks 18 child ids in a fixed order. bind throws a NullPointerException naming the first
 * absent id, so a layout missing several views reports only the earliest in that order. The root
 * must be a LinearLayout; the cast happens only after every child has been found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

import com.jalberio.im.component.login.view.LoginButton;
import com.jalberio.im.component.login.web3.view.CusMneListDefaultView;
import com.jalberio.im.component.login.web3.view.CusMneListView;


public final class MnemonicBackupBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView backup;

  @NonNull
  public final EditText etMnemonicPasswordEnter;

  /**
   * A ConstraintLayout Group is a View, so it is found like any other child. Its own visibility is
   * applied to the views it references by id.
   */
  @NonNull
  public final Group groupList;

  @NonNull
  public final Group groupListDefault;

  @NonNull
  public final LinearLayout mneImportContainer;

  /**
   * Uses the mne_list id, the same name CusMneListViewBinding looks up, but here the view is
   * expected to be a CusMneListView. A view of another class throws ClassCastException in bind.
   */
  @NonNull
  public final CusMneListView mneList;

  @NonNull
  public final CusMneListDefaultView mneListDefault;

  @NonNull
  public final LoginButton mneReveal;

  @NonNull
  public final ScrollView scrollMnemonicBackupActivity;

  @NonNull
  public final LinearLayout tipRevealed1;

  @NonNull
  public final TextView tipRevealed2;

  @NonNull
  public final TextView topDesc;

  @NonNull
  public final ImageView topIcon;

  @NonNull
  public final TextView topText;

  @NonNull
  public final TextView tvPasswordEnterErrorTips;

  @NonNull
  public final FrameLayout viewActivityTitle;

  @NonNull
  public final FrameLayout viewActivityTitleBack;

  @NonNull
  public final View viewLoginEnterLine;

  /**
   * Stores each view exactly as passed, without null checks. The NonNull contract relies on bind,
   * which only gets here after every lookup has succeeded.
   */
  public MnemonicBackupBinding(@NonNull LinearLayout rootView, @NonNull TextView backup,
      @NonNull EditText etMnemonicPasswordEnter, @NonNull Group groupList,
      @NonNull Group groupListDefault, @NonNull LinearLayout mneImportContainer,
      @NonNull CusMneListView mneList, @NonNull CusMneListDefaultView mneListDefault,
      @NonNull LoginButton mneReveal, @NonNull ScrollView scrollMnemonicBackupActivity,
      @NonNull LinearLayout tipRevealed1, @NonNull TextView tipRevealed2,
      @NonNull TextView topDesc, @NonNull ImageView topIcon, @NonNull TextView topText,
      @NonNull TextView tvPasswordEnterErrorTips, @NonNull FrameLayout viewActivityTitle,
      @NonNull FrameLayout viewActivityTitleBack, @NonNull View viewLoginEnterLine) {
    this.rootView = rootView;
    this.backup = backup;
    this.etMnemonicPasswordEnter = etMnemonicPasswordEnter;
    this.groupList = groupList;
    this.groupListDefault = groupListDefault;
    this.mneImportContainer = mneImportContainer;
    this.mneList = mneList;
    this.mneListDefault = mneListDefault;
    this.mneReveal = mneReveal;
    this.scrollMnemonicBackupActivity = scrollMnemonicBackupActivity;
    this.tipRevealed1 = tipRevealed1;
    this.tipRevealed2 = tipRevealed2;
    this.topDesc = topDesc;
    this.topIcon = topIcon;
    this.topText = topText;
    this.tvPasswordEnterErrorTips = tvPasswordEnterErrorTips;
    this.viewActivityTitle = viewActivityTitle;
    this.viewActivityTitleBack = viewActivityTitleBack;
    this.viewLoginEnterLine = viewLoginEnterLine;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MnemonicBackupBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root has no container layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MnemonicBackupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that attaching is decided below. A true attachToParent with a null
    // parent fails in addView.
    View root = inflater.inflate(LayoutRes2.activity_mnemonic_backup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MnemonicBackupBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its resource id left in id.
    int id;
    missingId: {
      // The lookup order decides which id is reported. For example, if backup and top_icon are
      // both missing, backup is named because it is checked first.
      id = ResourceIds.backup;
      TextView backup = ViewBindings.findChildViewById(rootView, id);
      if (backup == null) {
        break missingId;
      }

      id = ResourceIds.et_mnemonic_password_enter;
      // The assignment is a checked cast through the generic lookup, so a plain TextView under
      // this id throws ClassCastException rather than being reported as missing.
      EditText etMnemonicPasswordEnter = ViewBindings.findChildViewById(rootView, id);
      if (etMnemonicPasswordEnter == null) {
        break missingId;
      }

      // The two Groups are looked up like ordinary children, so their ids must appear in this
      // layout and not only in another one.
      id = ResourceIds.group_list;
      Group groupList = ViewBindings.findChildViewById(rootView, id);
      if (groupList == null) {
        break missingId;
      }

      id = ResourceIds.group_list_default;
      Group groupListDefault = ViewBindings.findChildViewById(rootView, id);
      if (groupListDefault == null) {
        break missingId;
      }

      id = ResourceIds.mne_import_container;
      LinearLayout mneImportContainer = ViewBindings.findChildViewById(rootView, id);
      if (mneImportContainer == null) {
        break missingId;
      }

      id = ResourceIds.mne_list;
      CusMneListView mneList = ViewBindings.findChildViewById(rootView, id);
      if (mneList == null) {
        break missingId;
      }

      id = ResourceIds.mne_list_default;
      CusMneListDefaultView mneListDefault = ViewBindings.findChildViewById(rootView, id);
      if (mneListDefault == null) {
        break missingId;
      }

      // LoginButton is a custom view type; a view of any other class under mne_reveal fails on
      // assignment.
      id = ResourceIds.mne_reveal;
      LoginButton mneReveal = ViewBindings.findChildViewById(rootView, id);
      if (mneReveal == null) {
        break missingId;
      }

      // The scroll container is itself a required child, so bind expects the root to wrap it, not
      // to be the ScrollView.
      id = ResourceIds.scroll_mnemonic_backup_activity;
      ScrollView scrollMnemonicBackupActivity = ViewBindings.findChildViewById(rootView, id);
      if (scrollMnemonicBackupActivity == null) {
        break missingId;
      }

      id = ResourceIds.tip_revealed_1;
      LinearLayout tipRevealed1 = ViewBindings.findChildViewById(rootView, id);
      if (tipRevealed1 == null) {
        break missingId;
      }

      id = ResourceIds.tip_revealed_2;
      TextView tipRevealed2 = ViewBindings.findChildViewById(rootView, id);
      if (tipRevealed2 == null) {
        break missingId;
      }

      id = ResourceIds.top_desc;
      TextView topDesc = ViewBindings.findChildViewById(rootView, id);
      if (topDesc == null) {
        break missingId;
      }

      id = ResourceIds.top_icon;
      ImageView topIcon = ViewBindings.findChildViewById(rootView, id);
      if (topIcon == null) {
        break missingId;
      }

      id = ResourceIds.top_text;
      TextView topText = ViewBindings.findChildViewById(rootView, id);
      if (topText == null) {
        break missingId;
      }

      id = ResourceIds.tv_password_enter_error_tips;
      TextView tvPasswordEnterErrorTips = ViewBindings.findChildViewById(rootView, id);
      if (tvPasswordEnterErrorTips == null) {
        break missingId;
      }

      id = ResourceIds.view_activity_title;
      FrameLayout viewActivityTitle = ViewBindings.findChildViewById(rootView, id);
      if (viewActivityTitle == null) {
        break missingId;
      }

      id = ResourceIds.view_activity_title_back;
      FrameLayout viewActivityTitleBack = ViewBindings.findChildViewById(rootView, id);
      if (viewActivityTitleBack == null) {
        break missingId;
      }

      // Last of the 18 lookups; declared as a plain View, so any widget under this id is accepted.
      id = ResourceIds.view_login_enter_line;
      View viewLoginEnterLine = ViewBindings.findChildViewById(rootView, id);
      if (viewLoginEnterLine == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only here. A wrong root type therefore throws
      // ClassCastException only after all 18 children have been found.
      return new MnemonicBackupBinding((LinearLayout) rootView, backup, etMnemonicPasswordEnter,
          groupList, groupListDefault, mneImportContainer, mneList, mneListDefault, mneReveal,
          scrollMnemonicBackupActivity, tipRevealed1, tipRevealed2, topDesc, topIcon, topText,
          tvPasswordEnterErrorTips, viewActivityTitle, viewActivityTitleBack, viewLoginEnterLine);
    }
    // getResourceName throws Resources.NotFoundException if the id is unknown to these resources,
    // instead of this NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
