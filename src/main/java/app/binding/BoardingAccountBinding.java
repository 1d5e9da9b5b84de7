/*
 * Binds the activity_boarding_account layout to final view fields. inflate builds the tree and
 * passes its root to bind, which looks up the back frame, the question frame and the fragment
 * container by resource id. If one is missing, bind throws a NullPointerException naming the first
 * id it could not find. The root ConstraintLayout is kept twice, as rootView and rootView2, so
 * both fields point to the same object.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;


public final class BoardingAccountBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout back;

  @NonNull
  public final FrameLayout question;

  /**
   * Holds the same object as rootView: bind casts the root again instead of searching for it by
   * id.
   */
  @NonNull
  public final ConstraintLayout rootView2;

  @NonNull
  public final FragmentContainerView viewFragmentContainer;

  public BoardingAccountBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout back,
      @NonNull FrameLayout question, @NonNull ConstraintLayout rootView2,
      @NonNull FragmentContainerView viewFragmentContainer) {
    this.rootView = rootView;
    this.back = back;
    this.question = question;
    this.rootView2 = rootView2;
    this.viewFragmentContainer = viewFragmentContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BoardingAccountBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no layout params from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BoardingAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root. Attaching
    // happens just below and only on request, so attachToParent set to true needs a non-null
    // parent.
    View root = inflater.inflate(LayoutRes2.activity_boarding_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BoardingAccountBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its resource id left in id.
    int id;
    missingId: {
      id = ResourceIds.back;
      // findChildViewById searches below rootView and returns null when nothing matches. A match
      // of another widget type throws ClassCastException on this assignment, because the lookup is
      // generic.
      FrameLayout back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = ResourceIds.question;
      FrameLayout question = ViewBindings.findChildViewById(rootView, id);
      if (question == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here, after back and
      // question have been found but before the fragment container is checked.
      ConstraintLayout rootView2 = (ConstraintLayout) rootView;

      id = ResourceIds.view_fragment_container;
      FragmentContainerView viewFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (viewFragmentContainer == null) {
        break missingId;
      }

      return new BoardingAccountBinding((ConstraintLayout) rootView, back, question, rootView2,
          viewFragmentContainer);
    }
    // getResourceName gives the full name, for example one ending in :id/back when the first
    // lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
