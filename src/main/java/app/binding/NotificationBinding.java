/*
 * Binds the activity_notification layout to final fields: a back frame, a status holder, a scroll
 * view and two toggle buttons with their titles and containers. inflate builds the tree and hands
 * the root to bind. bind checks ten child ids in a fixed order, then casts the root to
 * LinearLayout. The first id that cannot be found is named in a NullPointerException, and later
 * ids are not checked.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

import com.jalberio.im.component.commonui.ToggleButton;


import wm.widget.ScrollViewIntercepted;

public final class NotificationBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final FrameLayout back;

  @NonNull
  public final ToggleButton fastMode;

  @NonNull
  public final TextView fastModeTitle;

  @NonNull
  public final ConstraintLayout fastTitleContainer;

  @NonNull
  public final TextView nsfwDesc;

  /**
   * ScrollViewIntercepted is a custom scroll type. A standard ScrollView under scroll_bounce would
   * throw ClassCastException in bind.
   */
  @NonNull
  public final ScrollViewIntercepted scrollBounce;

  /**
   * Same widget class as fastMode; the two are told apart only by their resource ids, fast_mode
   * and sounds.
   */
  @NonNull
  public final ToggleButton sounds;

  @NonNull
  public final FrameLayout statusHolder;

  @NonNull
  public final TextView turnOn;

  @NonNull
  public final LinearLayout turnOnContainer;

  /**
   * Stores the given views without checks; bind is the path that guarantees none is null.
   */
  public NotificationBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout back,
      @NonNull ToggleButton fastMode, @NonNull TextView fastModeTitle,
      @NonNull ConstraintLayout fastTitleContainer, @NonNull TextView nsfwDesc,
      @NonNull ScrollViewIntercepted scrollBounce, @NonNull ToggleButton sounds,
      @NonNull FrameLayout statusHolder, @NonNull TextView turnOn,
      @NonNull LinearLayout turnOnContainer) {
    this.rootView = rootView;
    this.back = back;
    this.fastMode = fastMode;
    this.fastModeTitle = fastModeTitle;
    this.fastTitleContainer = fastTitleContainer;
    this.nsfwDesc = nsfwDesc;
    this.scrollBounce = scrollBounce;
    this.sounds = sounds;
    this.statusHolder = statusHolder;
    this.turnOn = turnOn;
    this.turnOnContainer = turnOnContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means no container layout params and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params. Attaching happens below on request, so
    // attachToParent set to true with a null parent fails in addView.
    View root = inflater.inflate(LayoutRes2.activity_notification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its resource id left in id.
    int id;
    missingId: {
      // The order of lookups sets which id a broken layout reports. For example, with both back
      // and sounds absent, the message names back.
      id = ResourceIds.back;
      FrameLayout back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = ResourceIds.fast_mode;
      // A view under fast_mode that is not this ToggleButton class throws ClassCastException on
      // assignment.
      ToggleButton fastMode = ViewBindings.findChildViewById(rootView, id);
      if (fastMode == null) {
        break missingId;
      }

      id = ResourceIds.fast_mode_title;
      TextView fastModeTitle = ViewBindings.findChildViewById(rootView, id);
      if (fastModeTitle == null) {
        break missingId;
      }

      id = ResourceIds.fast_title_container;
      // A container that is not a ConstraintLayout fails on assignment, not as a missing view.
      ConstraintLayout fastTitleContainer = ViewBindings.findChildViewById(rootView, id);
      if (fastTitleContainer == null) {
        break missingId;
      }

      id = ResourceIds.nsfw_desc;
      TextView nsfwDesc = ViewBindings.findChildViewById(rootView, id);
      if (nsfwDesc == null) {
        break missingId;
      }

      id = ResourceIds.scroll_bounce;
      ScrollViewIntercepted scrollBounce = ViewBindings.findChildViewById(rootView, id);
      if (scrollBounce == null) {
        break missingId;
      }

      id = ResourceIds.sounds;
      ToggleButton sounds = ViewBindings.findChildViewById(rootView, id);
      if (sounds == null) {
        break missingId;
      }

      id = ResourceIds.status_holder;
      FrameLayout statusHolder = ViewBindings.findChildViewById(rootView, id);
      if (statusHolder == null) {
        break missingId;
      }

      id = ResourceIds.turn_on;
      TextView turnOn = ViewBindings.findChildViewById(rootView, id);
      if (turnOn == null) {
        break missingId;
      }

      id = ResourceIds.turn_on_container;
      LinearLayout turnOnContainer = ViewBindings.findChildViewById(rootView, id);
      if (turnOnContainer == null) {
        break missingId;
      }

      // The LinearLayout cast comes after all ten lookups, so a root of the wrong type is reported
      // only when every child exists.
      return new NotificationBinding((LinearLayout) rootView, back, fastMode, fastModeTitle,
          fastTitleContainer, nsfwDesc, scrollBounce, sounds, statusHolder, turnOn,
          turnOnContainer);
    }
    // getResourceName turns the stored id into a full resource name such as one ending in
    // :id/turn_on.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
