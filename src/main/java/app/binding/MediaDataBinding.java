/*
 * Gives typed access to the activity_media_data layout: forty-one required children under a
 * LinearLayout root. The children are toggles, their description texts, dividers and the
 * ConstraintLayout rows that hold them. Both inflate overloads funnel into bind, which resolves
 * every child by id in alphabetical order of the id names. Bind stops at the first miss and
 * reports it by resource name through a NullPointerException. The constructed object only keeps
 * the references it found, and getRoot hands back the root LinearLayout.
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

/**
 * Final ViewBinding whose public final fields are the lookup results; each one is non-null
 * whenever the instance comes from bind.
 */
public final class MediaDataBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * Typed with the ToggleButton class imported above, not android.widget.ToggleButton. The view
   * under id ae must be an instance of that class, or the assignment in bind fails with
   * ClassCastException.
   */
  @NonNull
  public final ToggleButton aeToggle;

  @NonNull
  public final TextView aeDesc;

  /**
   * Held as plain View, so the ae_div id may sit on any view type. Field names do not always match
   * ids: aeDivider comes from ae_div, aeToggle from ae and backContainer from back.
   */
  @NonNull
  public final View aeDivider;

  @NonNull
  public final TextView answer;

  @NonNull
  public final FrameLayout backContainer;

  @NonNull
  public final TextView dataDesc;

  @NonNull
  public final ConstraintLayout dataToggleContainer;

  @NonNull
  public final ConstraintLayout debugContainer;

  @NonNull
  public final ToggleButton devAllToggle;

  @NonNull
  public final TextView devAllDesc;

  @NonNull
  public final ConstraintLayout devAllToggleContainer;

  @NonNull
  public final ToggleButton devCloudToggle;

  @NonNull
  public final TextView devCloudDesc;

  @NonNull
  public final ConstraintLayout devCloudToggleContainer;

  @NonNull
  public final ToggleButton devLeechToggle;

  /**
   * Here the container field sits between the toggle and the description, unlike the other dev
   * groups. Bind reads ids in name order, and dev_leech_container sorts before dev_leech_desc.
   */
  @NonNull
  public final ConstraintLayout devLeechContainer;

  @NonNull
  public final TextView devLeechDesc;

  @NonNull
  public final ToggleButton devNoneToggle;

  @NonNull
  public final TextView devNoneDesc;

  @NonNull
  public final ConstraintLayout devNoneToggleContainer;

  @NonNull
  public final ToggleButton devP2pToggle;

  @NonNull
  public final TextView devP2pDesc;

  @NonNull
  public final ConstraintLayout devP2pToggleContainer;

  /**
   * largeFileSendingContainer and largeFileSendingTitle come from large_file_sending_* ids, while
   * lfsToggle comes from id lfs, so a search by field prefix will not find all of them.
   */
  @NonNull
  public final ConstraintLayout largeFileSendingContainer;

  @NonNull
  public final TextView largeFileSendingTitle;

  @NonNull
  public final ToggleButton lduToggle;

  @NonNull
  public final TextView lduDesc;

  @NonNull
  public final View lduDivider;

  @NonNull
  public final ToggleButton lfsToggle;

  @NonNull
  public final ConstraintLayout mediaToggleContainer;

  @NonNull
  public final ToggleButton mobileToggle;

  @NonNull
  public final ConstraintLayout mobileContainer;

  @NonNull
  public final TextView mobileDesc;

  @NonNull
  public final FrameLayout question;

  @NonNull
  public final ConstraintLayout releaseContainer;

  /**
   * Both scroll fields use the ScrollViewIntercepted type, so the views under scroll_bounce and
   * scroll_bounce_2 must each be that class for bind to succeed.
   */
  @NonNull
  public final ScrollViewIntercepted scrollBounce;

  @NonNull
  public final ScrollViewIntercepted scrollBounce2;

  @NonNull
  public final TextView snDesc;

  @NonNull
  public final View snDivider;

  @NonNull
  public final FrameLayout statusHolder;

  @NonNull
  public final TextView title;

  /**
   * Takes forty-two references in field order and stores them unchecked. Many adjacent parameters
   * share TextView, ToggleButton or ConstraintLayout, so only argument order ties each view to its
   * field.
   */
  public MediaDataBinding(@NonNull LinearLayout rootView, @NonNull ToggleButton aeToggle,
      @NonNull TextView aeDesc, @NonNull View aeDivider, @NonNull TextView answer,
      @NonNull FrameLayout backContainer, @NonNull TextView dataDesc,
      @NonNull ConstraintLayout dataToggleContainer, @NonNull ConstraintLayout debugContainer,
      @NonNull ToggleButton devAllToggle, @NonNull TextView devAllDesc,
      @NonNull ConstraintLayout devAllToggleContainer, @NonNull ToggleButton devCloudToggle,
      @NonNull TextView devCloudDesc, @NonNull ConstraintLayout devCloudToggleContainer,
      @NonNull ToggleButton devLeechToggle, @NonNull ConstraintLayout devLeechContainer,
      @NonNull TextView devLeechDesc, @NonNull ToggleButton devNoneToggle,
      @NonNull TextView devNoneDesc, @NonNull ConstraintLayout devNoneToggleContainer,
      @NonNull ToggleButton devP2pToggle, @NonNull TextView devP2pDesc,
      @NonNull ConstraintLayout devP2pToggleContainer,
      @NonNull ConstraintLayout largeFileSendingContainer,
      @NonNull TextView largeFileSendingTitle, @NonNull ToggleButton lduToggle,
      @NonNull TextView lduDesc, @NonNull View lduDivider, @NonNull ToggleButton lfsToggle,
      @NonNull ConstraintLayout mediaToggleContainer, @NonNull ToggleButton mobileToggle,
      @NonNull ConstraintLayout mobileContainer, @NonNull TextView mobileDesc,
      @NonNull FrameLayout question, @NonNull ConstraintLayout releaseContainer,
      @NonNull ScrollViewIntercepted scrollBounce,
      @NonNull ScrollViewIntercepted scrollBounce2, @NonNull TextView snDesc,
      @NonNull View snDivider, @NonNull FrameLayout statusHolder, @NonNull TextView title) {
    // Plain assignments; no view is inspected or changed, so constructing a binding does not alter
    // the hierarchy.
    this.rootView = rootView;
    this.aeToggle = aeToggle;
    this.aeDesc = aeDesc;
    this.aeDivider = aeDivider;
    this.answer = answer;
    this.backContainer = backContainer;
    this.dataDesc = dataDesc;
    this.dataToggleContainer = dataToggleContainer;
    this.debugContainer = debugContainer;
    this.devAllToggle = devAllToggle;
    this.devAllDesc = devAllDesc;
    this.devAllToggleContainer = devAllToggleContainer;
    this.devCloudToggle = devCloudToggle;
    this.devCloudDesc = devCloudDesc;
    this.devCloudToggleContainer = devCloudToggleContainer;
    this.devLeechToggle = devLeechToggle;
    this.devLeechContainer = devLeechContainer;
    this.devLeechDesc = devLeechDesc;
    this.devNoneToggle = devNoneToggle;
    this.devNoneDesc = devNoneDesc;
    this.devNoneToggleContainer = devNoneToggleContainer;
    this.devP2pToggle = devP2pToggle;
    this.devP2pDesc = devP2pDesc;
    this.devP2pToggleContainer = devP2pToggleContainer;
    this.largeFileSendingContainer = largeFileSendingContainer;
    this.largeFileSendingTitle = largeFileSendingTitle;
    this.lduToggle = lduToggle;
    this.lduDesc = lduDesc;
    this.lduDivider = lduDivider;
    this.lfsToggle = lfsToggle;
    this.mediaToggleContainer = mediaToggleContainer;
    this.mobileToggle = mobileToggle;
    this.mobileContainer = mobileContainer;
    this.mobileDesc = mobileDesc;
    this.question = question;
    this.releaseContainer = releaseContainer;
    this.scrollBounce = scrollBounce;
    this.scrollBounce2 = scrollBounce2;
    this.snDesc = snDesc;
    this.snDivider = snDivider;
    this.statusHolder = statusHolder;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MediaDataBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MediaDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters during inflation. The root is attached afterwards
    // only when attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(LayoutRes2.activity_media_data, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs on the root after any attachment, so it may still throw once the root is already
    // in the parent.
    return bind(root);
  }

  @NonNull
  public static MediaDataBinding bind(@NonNull View rootView) {
    // Tracks the id being resolved so the error path after the block can name the view that
    // failed.
    int id;
    // Every miss breaks to the statements after this block, so the return inside is reached only
    // when all forty-one lookups succeed.
    missingId: {
      // Lookups follow the id names alphabetically, so when several views are missing, the
      // reported one is the first by name. For example, if both mobile and title are missing,
      // mobile is reported.
      id = ResourceIds.ae;
      ToggleButton aeToggle = ViewBindings.findChildViewById(rootView, id);
      if (aeToggle == null) {
        break missingId;
      }

      id = ResourceIds.ae_desc;
      TextView aeDesc = ViewBindings.findChildViewById(rootView, id);
      if (aeDesc == null) {
        break missingId;
      }

      // The id is ae_div while the field is aeDivider; renaming one side of such a pair means
      // updating the other by hand.
      id = ResourceIds.ae_div;
      View aeDivider = ViewBindings.findChildViewById(rootView, id);
      if (aeDivider == null) {
        break missingId;
      }

      id = ResourceIds.answer;
      TextView answer = ViewBindings.findChildViewById(rootView, id);
      if (answer == null) {
        break missingId;
      }

      id = ResourceIds.back;
      FrameLayout backContainer = ViewBindings.findChildViewById(rootView, id);
      if (backContainer == null) {
        break missingId;
      }

      id = ResourceIds.data_desc;
      TextView dataDesc = ViewBindings.findChildViewById(rootView, id);
      if (dataDesc == null) {
        break missingId;
      }

      id = ResourceIds.data_toggle_container;
      ConstraintLayout dataToggleContainer = ViewBindings.findChildViewById(rootView, id);
      if (dataToggleContainer == null) {
        break missingId;
      }

      id = ResourceIds.debug_container;
      ConstraintLayout debugContainer = ViewBindings.findChildViewById(rootView, id);
      if (debugContainer == null) {
        break missingId;
      }

      id = ResourceIds.dev_all;
      ToggleButton devAllToggle = ViewBindings.findChildViewById(rootView, id);
      if (devAllToggle == null) {
        break missingId;
      }

      id = ResourceIds.dev_all_desc;
      TextView devAllDesc = ViewBindings.findChildViewById(rootView, id);
      if (devAllDesc == null) {
        break missingId;
      }

      id = ResourceIds.dev_all_toggle_container;
      ConstraintLayout devAllToggleContainer = ViewBindings.findChildViewById(rootView, id);
      if (devAllToggleContainer == null) {
        break missingId;
      }

      id = ResourceIds.dev_cloud;
      ToggleButton devCloudToggle = ViewBindings.findChildViewById(rootView, id);
      if (devCloudToggle == null) {
        break missingId;
      }

      id = ResourceIds.dev_cloud_desc;
      TextView devCloudDesc = ViewBindings.findChildViewById(rootView, id);
      if (devCloudDesc == null) {
        break missingId;
      }

      id = ResourceIds.dev_cloud_toggle_container;
      ConstraintLayout devCloudToggleContainer = ViewBindings.findChildViewById(rootView, id);
      if (devCloudToggleContainer == null) {
        break missingId;
      }

      // This group reads dev_leech, then dev_leech_container, then dev_leech_desc, which is why
      // the constructor receives the container before the description here.
      id = ResourceIds.dev_leech;
      ToggleButton devLeechToggle = ViewBindings.findChildViewById(rootView, id);
      if (devLeechToggle == null) {
        break missingId;
      }

      id = ResourceIds.dev_leech_container;
      ConstraintLayout devLeechContainer = ViewBindings.findChildViewById(rootView, id);
      if (devLeechContainer == null) {
        break missingId;
      }

      id = ResourceIds.dev_leech_desc;
      TextView devLeechDesc = ViewBindings.findChildViewById(rootView, id);
      if (devLeechDesc == null) {
        break missingId;
      }

      id = ResourceIds.dev_none;
      ToggleButton devNoneToggle = ViewBindings.findChildViewById(rootView, id);
      if (devNoneToggle == null) {
        break missingId;
      }

      id = ResourceIds.dev_none_desc;
      TextView devNoneDesc = ViewBindings.findChildViewById(rootView, id);
      if (devNoneDesc == null) {
        break missingId;
      }

      id = ResourceIds.dev_none_toggle_container;
      ConstraintLayout devNoneToggleContainer = ViewBindings.findChildViewById(rootView, id);
      if (devNoneToggleContainer == null) {
        break missingId;
      }

      id = ResourceIds.dev_p2p;
      ToggleButton devP2pToggle = ViewBindings.findChildViewById(rootView, id);
      if (devP2pToggle == null) {
        break missingId;
      }

      id = ResourceIds.dev_p2p_desc;
      TextView devP2pDesc = ViewBindings.findChildViewById(rootView, id);
      if (devP2pDesc == null) {
        break missingId;
      }

      id = ResourceIds.dev_p2p_toggle_container;
      ConstraintLayout devP2pToggleContainer = ViewBindings.findChildViewById(rootView, id);
      if (devP2pToggleContainer == null) {
        break missingId;
      }

      id = ResourceIds.large_file_sending_container;
      ConstraintLayout largeFileSendingContainer = ViewBindings.findChildViewById(rootView, id);
      if (largeFileSendingContainer == null) {
        break missingId;
      }

      id = ResourceIds.large_file_sending_title;
      TextView largeFileSendingTitle = ViewBindings.findChildViewById(rootView, id);
      if (largeFileSendingTitle == null) {
        break missingId;
      }

      id = ResourceIds.ldu;
      ToggleButton lduToggle = ViewBindings.findChildViewById(rootView, id);
      if (lduToggle == null) {
        break missingId;
      }

      id = ResourceIds.ldu_desc;
      TextView lduDesc = ViewBindings.findChildViewById(rootView, id);
      if (lduDesc == null) {
        break missingId;
      }

      id = ResourceIds.ldu_divider;
      View lduDivider = ViewBindings.findChildViewById(rootView, id);
      if (lduDivider == null) {
        break missingId;
      }

      // lfs follows ldu_divider because ids are read alphabetically, not next to the
      // large_file_sending_* lookups.
      id = ResourceIds.lfs;
      ToggleButton lfsToggle = ViewBindings.findChildViewById(rootView, id);
      if (lfsToggle == null) {
        break missingId;
      }

      id = ResourceIds.media_toggle_container;
      ConstraintLayout mediaToggleContainer = ViewBindings.findChildViewById(rootView, id);
      if (mediaToggleContainer == null) {
        break missingId;
      }

      id = ResourceIds.mobile;
      ToggleButton mobileToggle = ViewBindings.findChildViewById(rootView, id);
      if (mobileToggle == null) {
        break missingId;
      }

      id = ResourceIds.mobile_container;
      ConstraintLayout mobileContainer = ViewBindings.findChildViewById(rootView, id);
      if (mobileContainer == null) {
        break missingId;
      }

      id = ResourceIds.mobile_desc;
      TextView mobileDesc = ViewBindings.findChildViewById(rootView, id);
      if (mobileDesc == null) {
        break missingId;
      }

      id = ResourceIds.question;
      FrameLayout question = ViewBindings.findChildViewById(rootView, id);
      if (question == null) {
        break missingId;
      }

      id = ResourceIds.release_container;
      ConstraintLayout releaseContainer = ViewBindings.findChildViewById(rootView, id);
      if (releaseContainer == null) {
        break missingId;
      }

      id = ResourceIds.scroll_bounce;
      ScrollViewIntercepted scrollBounce = ViewBindings.findChildViewById(rootView, id);
      if (scrollBounce == null) {
        break missingId;
      }

      // scroll_bounce_2 feeds scrollBounce2; a layout with only the first scroll id still fails
      // here.
      id = ResourceIds.scroll_bounce_2;
      ScrollViewIntercepted scrollBounce2 = ViewBindings.findChildViewById(rootView, id);
      if (scrollBounce2 == null) {
        break missingId;
      }

      id = ResourceIds.sn_desc;
      TextView snDesc = ViewBindings.findChildViewById(rootView, id);
      if (snDesc == null) {
        break missingId;
      }

      id = ResourceIds.sn_divider;
      View snDivider = ViewBindings.findChildViewById(rootView, id);
      if (snDivider == null) {
        break missingId;
      }

      id = ResourceIds.status_holder;
      FrameLayout statusHolder = ViewBindings.findChildViewById(rootView, id);
      if (statusHolder == null) {
        break missingId;
      }

      // title is the last lookup, so it is reported only when every earlier id was found.
      id = ResourceIds.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only here, after all children resolved; a root of another
      // type yields ClassCastException instead of the missing-id error.
      return new MediaDataBinding((LinearLayout) rootView, aeToggle, aeDesc, aeDivider, answer,
          backContainer, dataDesc, dataToggleContainer, debugContainer, devAllToggle, devAllDesc,
          devAllToggleContainer, devCloudToggle, devCloudDesc, devCloudToggleContainer,
          devLeechToggle, devLeechContainer, devLeechDesc, devNoneToggle, devNoneDesc,
          devNoneToggleContainer, devP2pToggle, devP2pDesc, devP2pToggleContainer,
          largeFileSendingContainer, largeFileSendingTitle, lduToggle, lduDesc, lduDivider,
          lfsToggle, mediaToggleContainer, mobileToggle, mobileContainer, mobileDesc, question,
          releaseContainer, scrollBounce, scrollBounce2, snDesc, snDivider, statusHolder, title);
    }
    // id still holds the failed lookup, so getResourceName resolves the absent view. For example,
    // if status_holder returned null, its package-qualified name is produced here.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means callers never see a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
