/*
 * Binds the activity_bp_pin_verify layout: a LinearLayout root holding a password field and its
 * container, a LoginButton, back and settings frames, a lock icon, and tip, title and warning
 * texts. inflate, with or without a parent, creates the tree detached, optionally attaches it, and
 * passes it to bind. bind resolves all twelve children by id and either constructs the binding or
 * throws, naming the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

import com.jalberio.im.component.login.view.LoginButton;

public final class PinVerifyBinding implements ViewBinding {
  public final LinearLayout root;

  public final FrameLayout backButton;

  public final View divider;

  public final ImageView lockIcon;

  /**
   * Typed as LoginButton, so the view with id login must be of that class or the inferred cast in
   * bind fails.
   */
  public final LoginButton loginButton;

  /**
   * EditText found by id password. passwordContainer is found separately by password_container,
   * and both are required.
   */
  public final EditText passwordInput;

  public final RelativeLayout passwordContainer;

  public final FrameLayout settings;

  public final View statusHolder;

  public final TextView tipOne;

  public final TextView tipTwo;

  public final TextView title;

  public final TextView warning;

  public PinVerifyBinding(LinearLayout root, FrameLayout backButton, View divider,
      ImageView lockIcon, LoginButton loginButton, EditText passwordInput,
      RelativeLayout passwordContainer, FrameLayout settings, View statusHolder, TextView tipOne,
      TextView tipTwo, TextView title, TextView warning) {
    this.root = root;
    this.backButton = backButton;
    this.divider = divider;
    this.lockIcon = lockIcon;
    this.loginButton = loginButton;
    this.passwordInput = passwordInput;
    this.passwordContainer = passwordContainer;
    this.settings = settings;
    this.statusHolder = statusHolder;
    this.tipOne = tipOne;
    this.tipTwo = tipTwo;
    this.title = title;
    this.warning = warning;
  }

  @Override
  public LinearLayout getRoot() {
    return root;
  }

  public static PinVerifyBinding inflate(LayoutInflater inflater) {
    // Delegates with a null parent, so the root gets no parent-derived layout params and is never
    // attached.
    return inflate(inflater, null, false);
  }

  public static PinVerifyBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The attach flag is fixed at false and attaching is done by addView below, so bind receives
    // the inflated root itself rather than the parent the inflater would otherwise return.
    View root = inflater.inflate(LayoutRes2.activity_bp_pin_verify, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PinVerifyBinding bind(View rootView) {
    // Stops at the first missing view; id then holds its resource id.
    int id;
    missingId: {
      id = ResourceIds.back;
      FrameLayout backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = ResourceIds.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = ResourceIds.iv_cf_register_lock;
      ImageView lockIcon = ViewBindings.findChildViewById(rootView, id);
      if (lockIcon == null) {
        break missingId;
      }

      id = ResourceIds.login;
      LoginButton loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = ResourceIds.password;
      EditText passwordInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      id = ResourceIds.password_container;
      RelativeLayout passwordContainer = ViewBindings.findChildViewById(rootView, id);
      if (passwordContainer == null) {
        break missingId;
      }

      // ResourceIds.setting is a FrameLayout in this layout, while fragment_personal binds the
      // same constant as a CommonBarView.
      id = ResourceIds.setting;
      FrameLayout settings = ViewBindings.findChildViewById(rootView, id);
      if (settings == null) {
        break missingId;
      }

      id = ResourceIds.status_holder;
      // Bound as a plain View, so any view class with this id is accepted.
      View statusHolder = ViewBindings.findChildViewById(rootView, id);
      if (statusHolder == null) {
        break missingId;
      }

      id = ResourceIds.tip_1;
      TextView tipOne = ViewBindings.findChildViewById(rootView, id);
      if (tipOne == null) {
        break missingId;
      }

      id = ResourceIds.tip_2;
      TextView tipTwo = ViewBindings.findChildViewById(rootView, id);
      if (tipTwo == null) {
        break missingId;
      }

      id = ResourceIds.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = ResourceIds.warning;
      TextView warning = ViewBindings.findChildViewById(rootView, id);
      if (warning == null) {
        break missingId;
      }

      // The LinearLayout cast runs only after all twelve lookups pass; a root of another class
      // then throws ClassCastException.
      return new PinVerifyBinding((LinearLayout) rootView, backButton, divider, lockIcon,
          loginButton, passwordInput, passwordContainer, settings, statusHolder, tipOne, tipTwo,
          title, warning);
    }
    // Example: if back is found but divider is missing, id is ResourceIds.divider and the message
    // names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
