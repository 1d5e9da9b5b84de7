/*
 * Holds typed references to the root LinearLayout and thirteen child views of the
 * transaction-detail screen. You get one either by inflating the layout or by binding a tree that
 * is already inflated. Both inflate overloads end in bind, which looks up each required child by
 * id in a fixed order. bind stops at the first child that is absent and throws with that id's
 * resource name, so the constructor runs only once every view has been found. All fields are final
 * and set once, so a binding always reflects the tree it was built from.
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
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

import com.jalberio.im.component.beepay.view.CusBpTransDetail;
import com.jalberio.im.component.beepay.view.CusBpTransHeaders;
import com.jalberio.im.component.beepay.view.CusBpTransState;
import com.jalberio.im.component.beepay.view.CusNetworkError;

public final class ActivityBpTransDetailBinding implements ViewBinding {
  /**
   * The layout's top-level view: bind casts it to LinearLayout, and getRoot hands it out.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final FrameLayout back;

  @NonNull
  public final ImageView bgLong;

  @NonNull
  public final ImageView bgShort;

  @NonNull
  public final ConstraintLayout contentContainer;

  @NonNull
  public final CusBpTransDetail detail;

  @NonNull
  public final Guideline guideLine;

  @NonNull
  public final CusBpTransHeaders header;

  @NonNull
  public final CusNetworkError network;

  @NonNull
  public final ConstraintLayout networkContainer;

  @NonNull
  public final FrameLayout setting;

  @NonNull
  public final CusBpTransState state;

  @NonNull
  public final View statusHolder;

  @NonNull
  public final TextView title;

  /**
   * Stores each reference exactly as given and does no lookup or null check of its own, so only
   * bind guarantees that every argument was actually found.
   */
  public ActivityBpTransDetailBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout back,
      @NonNull ImageView bgLong, @NonNull ImageView bgShort,
      @NonNull ConstraintLayout contentContainer, @NonNull CusBpTransDetail detail,
      @NonNull Guideline guideLine, @NonNull CusBpTransHeaders header,
      @NonNull CusNetworkError network, @NonNull ConstraintLayout networkContainer,
      @NonNull FrameLayout setting, @NonNull CusBpTransState state, @NonNull View statusHolder,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.back = back;
    this.bgLong = bgLong;
    this.bgShort = bgShort;
    this.contentContainer = contentContainer;
    this.detail = detail;
    this.guideLine = guideLine;
    this.header = header;
    this.network = network;
    this.networkContainer = networkContainer;
    this.setting = setting;
    this.state = state;
    this.statusHolder = statusHolder;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root gets no layout params from a container and stays
   * unattached; the caller must add getRoot to a hierarchy itself.
   */
  @NonNull
  public static ActivityBpTransDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBpTransDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, so parent only supplies layout params;
    // the addView below does the attaching, and bind always receives the layout's own root rather
    // than parent.
    View root = inflater.inflate(LayoutRes2.activity_bp_trans_detail, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBpTransDetailBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out with its id.
    int id;
    // The labeled block sends every failed lookup to the single throw after it; id always holds
    // the id of the lookup in progress, so after a break it names exactly the missing view.
    missingId: {
      // Lookups run in this order, so when several views are missing only the first in this
      // sequence is reported; with bg_short and title both absent, for example, the error names
      // bg_short.
      id = ResourceIds.back;
      // findChildViewById returns its result typed as the receiving local, so a view of the wrong
      // class under a matching id fails with ClassCastException instead of being reported as
      // missing.
      FrameLayout back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = ResourceIds.bg_long;
      ImageView bgLong = ViewBindings.findChildViewById(rootView, id);
      if (bgLong == null) {
        break missingId;
      }

      id = ResourceIds.bg_short;
      ImageView bgShort = ViewBindings.findChildViewById(rootView, id);
      if (bgShort == null) {
        break missingId;
      }

      id = ResourceIds.content_container;
      ConstraintLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = ResourceIds.detail;
      CusBpTransDetail detail = ViewBindings.findChildViewById(rootView, id);
      if (detail == null) {
        break missingId;
      }

      id = ResourceIds.guide_line;
      Guideline guideLine = ViewBindings.findChildViewById(rootView, id);
      if (guideLine == null) {
        break missingId;
      }

      id = ResourceIds.header;
      CusBpTransHeaders header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = ResourceIds.network;
      CusNetworkError network = ViewBindings.findChildViewById(rootView, id);
      if (network == null) {
        break missingId;
      }

      id = ResourceIds.network_container;
      ConstraintLayout networkContainer = ViewBindings.findChildViewById(rootView, id);
      if (networkContainer == null) {
        break missingId;
      }

      id = ResourceIds.setting;
      FrameLayout setting = ViewBindings.findChildViewById(rootView, id);
      if (setting == null) {
        break missingId;
      }

      id = ResourceIds.state;
      CusBpTransState state = ViewBindings.findChildViewById(rootView, id);
      if (state == null) {
        break missingId;
      }

      id = ResourceIds.status_holder;
      View statusHolder = ViewBindings.findChildViewById(rootView, id);
      if (statusHolder == null) {
        break missingId;
      }

      id = ResourceIds.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups succeeded; the cast throws ClassCastException if
      // rootView is not a LinearLayout.
      return new ActivityBpTransDetailBinding((LinearLayout) rootView, back, bgLong, bgShort,
          contentContainer, detail, guideLine, header, network, networkContainer, setting, state,
          statusHolder, title);
    }
    // getResourceName turns the numeric id into a readable name of the form package:id/entry, so
    // the message shows for example id/bg_long instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    // An absent view is reported as NullPointerException, in line with the @NonNull contract on
    // every field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
