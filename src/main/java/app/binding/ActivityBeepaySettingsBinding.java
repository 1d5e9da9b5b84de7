/*
 * Looks up the eight required child views of LayoutRes2.activity_beepay_settings and keeps them as
 * typed final fields behind getRoot. Both inflate overloads inflate that layout and pass its root
 * to bind, and bind can also wrap a view inflated elsewhere. bind checks each id in constructor
 * order and builds the object only when every lookup succeeds. Otherwise it throws
 * NullPointerException naming the first absent id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

import com.jalberio.im.component.commonui.CommonBarView;
import com.jalberio.im.component.commonui.ToggleButton;

import wm.widget.ScrollViewIntercepted;

public final class ActivityBeepaySettingsBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final FrameLayout back;

  @NonNull
  public final ImageView ivUniverseInfoMuteIcon;

  @NonNull
  public final CommonBarView reset;

  @NonNull
  public final ScrollViewIntercepted scrollBounce;

  @NonNull
  public final View statusHolder;

  @NonNull
  public final ToggleButton tbBiometric;

  @NonNull
  public final View tbBiometricOverlay;

  @NonNull
  public final TextView text;

  public ActivityBeepaySettingsBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout back, @NonNull ImageView ivUniverseInfoMuteIcon,
      @NonNull CommonBarView reset, @NonNull ScrollViewIntercepted scrollBounce,
      @NonNull View statusHolder, @NonNull ToggleButton tbBiometric,
      @NonNull View tbBiometricOverlay, @NonNull TextView text) {
    this.rootView = rootView;
    this.back = back;
    this.ivUniverseInfoMuteIcon = ivUniverseInfoMuteIcon;
    this.reset = reset;
    this.scrollBounce = scrollBounce;
    this.statusHolder = statusHolder;
    this.tbBiometric = tbBiometric;
    this.tbBiometricOverlay = tbBiometricOverlay;
    this.text = text;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  public static ActivityBeepaySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityBeepaySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is kept out of the inflater call so that it returns the layout's own root. With
    // attachToParent true, a null parent throws at addView before bind runs.
    View root = inflater.inflate(LayoutRes2.activity_beepay_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityBeepaySettingsBinding bind(@NonNull View rootView) {
    // Each missing child view breaks out with its id for the error report.
    int id;
    missingId: {
      id = ResourceIds.back;
      FrameLayout back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = ResourceIds.iv_universe_info_mute_icon;
      ImageView ivUniverseInfoMuteIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivUniverseInfoMuteIcon == null) {
        break missingId;
      }

      id = ResourceIds.reset;
      CommonBarView reset = ViewBindings.findChildViewById(rootView, id);
      if (reset == null) {
        break missingId;
      }

      id = ResourceIds.scroll_bounce;
      ScrollViewIntercepted scrollBounce = ViewBindings.findChildViewById(rootView, id);
      if (scrollBounce == null) {
        break missingId;
      }

      id = ResourceIds.status_holder;
      // statusHolder is typed as plain View, so a view of any class with this id passes. Only its
      // presence is checked, unlike the typed lookups around it.
      View statusHolder = ViewBindings.findChildViewById(rootView, id);
      if (statusHolder == null) {
        break missingId;
      }

      id = ResourceIds.tb_biometric;
      ToggleButton tbBiometric = ViewBindings.findChildViewById(rootView, id);
      if (tbBiometric == null) {
        break missingId;
      }

      id = ResourceIds.tb_biometric_overlay;
      // Like statusHolder, the overlay is only checked for presence, so a view of any class under
      // tb_biometric_overlay binds here.
      View tbBiometricOverlay = ViewBindings.findChildViewById(rootView, id);
      if (tbBiometricOverlay == null) {
        break missingId;
      }

      id = ResourceIds.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // The root is cast to FrameLayout only after all eight children are found, so a root of
      // another class throws ClassCastException at this point, not earlier.
      return new ActivityBeepaySettingsBinding((FrameLayout) rootView, back, ivUniverseInfoMuteIcon,
          reset, scrollBounce, statusHolder, tbBiometric, tbBiometricOverlay, text);
    }
    // id holds the value from the last executed assignment, which is the lookup that returned
    // null. The message carries its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
