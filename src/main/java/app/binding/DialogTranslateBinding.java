/*
 * Wraps the dialog_translate layout in a typed holder with fields for its close, top_icon and
 * view_fragment_container children. Both inflate overloads create the tree and hand it to bind.
 * Bind checks the three required children in order and throws, naming the first one missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

public final class DialogTranslateBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final ImageView close;

  /**
   * Declared as plain View, so a view of any type carrying the top_icon id satisfies bind.
   */
  @NonNull
  public final View topIcon;

  /**
   * This is the same object as rootView, because bind passes its cast root for both parameters.
   */
  @NonNull
  public final FrameLayout frame;

  @NonNull
  public final FragmentContainerView viewFragmentContainer;

  public DialogTranslateBinding(@NonNull FrameLayout rootView, @NonNull ImageView close,
      @NonNull View topIcon, @NonNull FrameLayout frame,
      @NonNull FragmentContainerView viewFragmentContainer) {
    this.rootView = rootView;
    this.close = close;
    this.topIcon = topIcon;
    this.frame = frame;
    this.viewFragmentContainer = viewFragmentContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTranslateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTranslateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done by hand below; when attachToParent is true, parent must be non-null.
    View root = inflater.inflate(LayoutRes2.dialog_translate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTranslateBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = ResourceIds.close;
      ImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = ResourceIds.top_icon;
      View topIcon = ViewBindings.findChildViewById(rootView, id);
      if (topIcon == null) {
        break missingId;
      }

      // The root is cast before the container lookup, so a root that is not a FrameLayout throws
      // ClassCastException even when close and top_icon were found.
      FrameLayout frame = (FrameLayout) rootView;

      id = ResourceIds.view_fragment_container;
      FragmentContainerView viewFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (viewFragmentContainer == null) {
        break missingId;
      }

      // frame appears twice because the root doubles as the frame field.
      return new DialogTranslateBinding(frame, close, topIcon, frame,
          viewFragmentContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
