/*
 * Binds a layout made of a FrameLayout root and one required image view, and exposes the root
 * twice, as rootView and rootLayout. Inflation requires a parent, and the result always passes
 * through bind, which throws a NullPointerException naming the id if the image view is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

public final class CusLoginButtonBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final ImageView ivLoginPageLogin;

  @NonNull
  public final FrameLayout rootLayout;

  public CusLoginButtonBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView ivLoginPageLogin, @NonNull FrameLayout rootLayout) {
    this.rootView = rootView;
    this.ivLoginPageLogin = ivLoginPageLogin;
    this.rootLayout = rootLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CusLoginButtonBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // The parent provides layout params only; attaching happens below so bind always gets the
    // inflated root rather than the parent.
    View root = inflater.inflate(LayoutRes2.cus_login_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CusLoginButtonBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Only this one id is checked; when it is absent, id still holds it for the exception built
      // below.
      id = ResourceIds.iv_login_page_login;
      ImageView ivLoginPageLogin = ViewBindings.findChildViewById(rootView, id);
      if (ivLoginPageLogin == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a FrameLayout, and it happens only
      // after the image view was found.
      FrameLayout rootLayout = (FrameLayout) rootView;

      // The same cast object is passed as first and third argument, so rootView and rootLayout are
      // one view.
      return new CusLoginButtonBinding(rootLayout, ivLoginPageLogin, rootLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
