/*
 * Binds the push-mode setting dialog: a LinearLayout root holding a decor LinearLayout, a
 * CusPushModeSettingView and a FrameLayout under the question id. The layout is inflated detached,
 * attached on request, and then bind resolves three ids in order. bind throws with the name of the
 * first id that is missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalberio.im.component.login.web3.view.CusPushModeSettingView;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

public final class DialogPushModeSettingBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout pushDecor;

  @NonNull
  public final CusPushModeSettingView pushModeSetting;

  @NonNull
  public final FrameLayout question;

  public DialogPushModeSettingBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout pushDecor, @NonNull CusPushModeSettingView pushModeSetting,
      @NonNull FrameLayout question) {
    this.rootView = rootView;
    this.pushDecor = pushDecor;
    this.pushModeSetting = pushModeSetting;
    this.question = question;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPushModeSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return DialogPushModeSettingBinding.inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPushModeSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so that the LinearLayout root, not parent, becomes the
    // binding's root.
    View root = inflater.inflate(LayoutRes2.dialog_push_mode_setting, parent, false);
    if (attachToParent) {
      // addView is called on parent directly, so attaching requires a non-null parent.
      parent.addView(root);
    }
    return DialogPushModeSettingBinding.bind(root);
  }

  @NonNull
  public static DialogPushModeSettingBinding bind(@NonNull View rootView) {
    // Keeps the id under lookup for the failure message.
    int id;
    missingId: {
      id = ResourceIds.push_decor;
      LinearLayout pushDecor = ViewBindings.findChildViewById(rootView, id);
      if (pushDecor == null) {
        break missingId;
      }

      id = ResourceIds.push_mode_container;
      // The field name differs from its id: the view is found under push_mode_container and must
      // be a CusPushModeSettingView, or the unchecked cast fails with ClassCastException.
      CusPushModeSettingView pushModeSetting = ViewBindings.findChildViewById(rootView, id);
      if (pushModeSetting == null) {
        break missingId;
      }

      id = ResourceIds.question;
      FrameLayout question = ViewBindings.findChildViewById(rootView, id);
      if (question == null) {
        break missingId;
      }

      // Casting requires a LinearLayout root; any other root type throws ClassCastException.
      return new DialogPushModeSettingBinding((LinearLayout) rootView, pushDecor, pushModeSetting,
          question);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
