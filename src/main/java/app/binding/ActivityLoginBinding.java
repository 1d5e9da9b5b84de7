/*
 * Binds the login layout by inflating it, or accepting an existing root, and resolving eighteen
 * descendant views by resource id into final fields. Both inflate overloads end in bind, so every
 * path enforces that each listed view exists, failing with a NullPointerException that names the
 * first missing id. The root is cast to LinearLayout and stored twice, as rootView for getRoot and
 * again as rootLayout, so both fields refer to one object. Apart from these references the binding
 * holds no state and does no work after construction.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

import com.jalberio.im.component.login.view.LoginButton;

public final class ActivityLoginBinding implements ViewBinding {
  /**
   * Returned by getRoot; the same object as rootLayout whenever the binding comes from bind.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView addExistingId;

  @NonNull
  public final TextView autoLoginPrompt;

  @NonNull
  public final TextView createNewId;

  @NonNull
  public final TextView current;

  @NonNull
  public final EditText edLoginPassCode;

  @NonNull
  public final LinearLayout enterContainer;

  @NonNull
  public final ImageView lockLogin;

  @NonNull
  public final LinearLayout optionsContainer;

  @NonNull
  public final RecyclerView rvLoginUserList;

  @NonNull
  public final ScrollView svLoginActivity;

  @NonNull
  public final TextView tvLoginListDumbUserName;

  @NonNull
  public final TextView tvLoginTipsWrongText;

  @NonNull
  public final TextView tvLoginWelcome;

  @NonNull
  public final FrameLayout viewActivityTitle;

  @NonNull
  public final FrameLayout viewActivityTitleBack;

  @NonNull
  public final LinearLayout viewLoginContainer;

  @NonNull
  public final View viewLoginEnterLine;

  @NonNull
  public final LoginButton viewLoginPageLogin;

  /**
   * A second reference to the root view, filled by bind from the same cast as rootView rather than
   * from an id lookup.
   */
  @NonNull
  public final LinearLayout rootLayout;

  /**
   * Arguments are matched by position, so a caller building a binding directly must pass views in
   * this order; bind passes the root both first and last.
   */
  public ActivityLoginBinding(@NonNull LinearLayout rootView, @NonNull TextView addExistingId,
      @NonNull TextView autoLoginPrompt, @NonNull TextView createNewId, @NonNull TextView current,
      @NonNull EditText edLoginPassCode, @NonNull LinearLayout enterContainer,
      @NonNull ImageView lockLogin, @NonNull LinearLayout optionsContainer,
      @NonNull RecyclerView rvLoginUserList, @NonNull ScrollView svLoginActivity,
      @NonNull TextView tvLoginListDumbUserName, @NonNull TextView tvLoginTipsWrongText,
      @NonNull TextView tvLoginWelcome, @NonNull FrameLayout viewActivityTitle,
      @NonNull FrameLayout viewActivityTitleBack, @NonNull LinearLayout viewLoginContainer,
      @NonNull View viewLoginEnterLine, @NonNull LoginButton viewLoginPageLogin,
      @NonNull LinearLayout rootLayout) {
    this.rootView = rootView;
    this.addExistingId = addExistingId;
    this.autoLoginPrompt = autoLoginPrompt;
    this.createNewId = createNewId;
    this.current = current;
    this.edLoginPassCode = edLoginPassCode;
    this.enterContainer = enterContainer;
    this.lockLogin = lockLogin;
    this.optionsContainer = optionsContainer;
    this.rvLoginUserList = rvLoginUserList;
    this.svLoginActivity = svLoginActivity;
    this.tvLoginListDumbUserName = tvLoginListDumbUserName;
    this.tvLoginTipsWrongText = tvLoginTipsWrongText;
    this.tvLoginWelcome = tvLoginWelcome;
    this.viewActivityTitle = viewActivityTitle;
    this.viewActivityTitleBack = viewActivityTitleBack;
    this.viewLoginContainer = viewLoginContainer;
    this.viewLoginEnterLine = viewLoginEnterLine;
    this.viewLoginPageLogin = viewLoginPageLogin;
    this.rootLayout = rootLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflated root receives no parent layout params and is left detached
    // for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params; attaching is done separately below so that bind
    // always receives the layout's own root, not the parent.
    View root = inflater.inflate(LayoutRes2.activity_login_new, parent, false);
    // When true, parent must not be null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Kept outside the labeled block so the failing id survives the break and reaches the
    // exception message.
    int id;
    // Lookups run in this fixed order and stop at the first null. If edLoginPassCode and lockLogin
    // were both absent, only edLoginPassCode would be reported.
    missingId: {
      id = ResourceIds.add_existing_id;
      TextView addExistingId = ViewBindings.findChildViewById(rootView, id);
      if (addExistingId == null) {
        break missingId;
      }

      id = ResourceIds.auto_login_prompt;
      TextView autoLoginPrompt = ViewBindings.findChildViewById(rootView, id);
      if (autoLoginPrompt == null) {
        break missingId;
      }

      id = ResourceIds.create_new_id;
      TextView createNewId = ViewBindings.findChildViewById(rootView, id);
      if (createNewId == null) {
        break missingId;
      }

      id = ResourceIds.current;
      TextView current = ViewBindings.findChildViewById(rootView, id);
      if (current == null) {
        break missingId;
      }

      id = ResourceIds.ed_login_pass_code;
      EditText edLoginPassCode = ViewBindings.findChildViewById(rootView, id);
      if (edLoginPassCode == null) {
        break missingId;
      }

      id = ResourceIds.enter_container;
      LinearLayout enterContainer = ViewBindings.findChildViewById(rootView, id);
      if (enterContainer == null) {
        break missingId;
      }

      id = ResourceIds.lock_login;
      ImageView lockLogin = ViewBindings.findChildViewById(rootView, id);
      if (lockLogin == null) {
        break missingId;
      }

      id = ResourceIds.options_container;
      LinearLayout optionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (optionsContainer == null) {
        break missingId;
      }

      id = ResourceIds.rv_login_user_list;
      // findChildViewById infers its return type from the assignment, so a view of a different
      // class under this id fails with ClassCastException instead of the missing-view exception.
      RecyclerView rvLoginUserList = ViewBindings.findChildViewById(rootView, id);
      if (rvLoginUserList == null) {
        break missingId;
      }

      id = ResourceIds.sv_login_activity;
      ScrollView svLoginActivity = ViewBindings.findChildViewById(rootView, id);
      if (svLoginActivity == null) {
        break missingId;
      }

      id = ResourceIds.tv_login_list_dumb_user_name;
      TextView tvLoginListDumbUserName = ViewBindings.findChildViewById(rootView, id);
      if (tvLoginListDumbUserName == null) {
        break missingId;
      }

      id = ResourceIds.tv_login_tips_wrong_text;
      TextView tvLoginTipsWrongText = ViewBindings.findChildViewById(rootView, id);
      if (tvLoginTipsWrongText == null) {
        break missingId;
      }

      id = ResourceIds.tv_login_welcome;
      TextView tvLoginWelcome = ViewBindings.findChildViewById(rootView, id);
      if (tvLoginWelcome == null) {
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

      id = ResourceIds.view_login_container;
      LinearLayout viewLoginContainer = ViewBindings.findChildViewById(rootView, id);
      if (viewLoginContainer == null) {
        break missingId;
      }

      id = ResourceIds.view_login_enter_line;
      View viewLoginEnterLine = ViewBindings.findChildViewById(rootView, id);
      if (viewLoginEnterLine == null) {
        break missingId;
      }

      id = ResourceIds.view_login_page_login;
      // The id must resolve to a LoginButton; the null check below only covers absence, not a
      // mismatched type.
      LoginButton viewLoginPageLogin = ViewBindings.findChildViewById(rootView, id);
      if (viewLoginPageLogin == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a LinearLayout; it runs
      // only after all eighteen lookups succeeded.
      LinearLayout rootLayout = (LinearLayout) rootView;

      // The root is cast again for the first argument, so rootView and rootLayout end up as the
      // same object.
      return new ActivityLoginBinding((LinearLayout) rootView, addExistingId, autoLoginPrompt,
          createNewId, current, edLoginPassCode, enterContainer, lockLogin, optionsContainer,
          rvLoginUserList, svLoginActivity, tvLoginListDumbUserName, tvLoginTipsWrongText,
          tvLoginWelcome, viewActivityTitle, viewActivityTitleBack, viewLoginContainer,
          viewLoginEnterLine, viewLoginPageLogin, rootLayout);
    }
    // Builds the message from the id left by the break, turned into its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
