/*
 * Binds a dialog layout whose FrameLayout root contains a button, a close image, a scrolling
 * default container, an indexable list, a default-state view and a top icon. Both inflate
 * overloads inflate the layout detached and hand its root to bind, which requires all six views
 * and throws a NullPointerException naming the first absent id. The root is cast once for each of
 * two parameters, so rootView and rootLayout hold the same object.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

import com.jalberio.im.component.commonui.CommonButton;
import com.jalberio.im.component.commonui.CommonDefaultView;
import com.jalberio.im.component.commonui.recyclerview.indexable.IndexableLayout;

public final class DialogSpaceRecentBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final CommonButton block;

  @NonNull
  public final ImageView close;

  @NonNull
  public final NestedScrollView defaultContainer;

  @NonNull
  public final IndexableLayout list;

  @NonNull
  public final CommonDefaultView recentDefault;

  @NonNull
  public final View topIcon;

  @NonNull
  public final FrameLayout rootLayout;

  public DialogSpaceRecentBinding(@NonNull FrameLayout rootView, @NonNull CommonButton block,
      @NonNull ImageView close, @NonNull NestedScrollView defaultContainer,
      @NonNull IndexableLayout list, @NonNull CommonDefaultView recentDefault,
      @NonNull View topIcon, @NonNull FrameLayout rootLayout) {
    this.rootView = rootView;
    this.block = block;
    this.close = close;
    this.defaultContainer = defaultContainer;
    this.list = list;
    this.recentDefault = recentDefault;
    this.topIcon = topIcon;
    this.rootLayout = rootLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSpaceRecentBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no parent layout params and is not attached; the caller
    // must place getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSpaceRecentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the layout's own root, which bind needs;
    // any parent given still supplies layout params.
    View root = inflater.inflate(LayoutRes2.dialog_space_recent_dialog, parent, false);
    // A true flag requires a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSpaceRecentBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, it still holds the id whose
    // lookup returned null.
    int id;
    // Lookups run block, close, defaultContainer, list, recentDefault, topIcon and stop at the
    // first null. If close and list are both missing, only close is reported.
    missingId: {
      id = ResourceIds.block;
      CommonButton block = ViewBindings.findChildViewById(rootView, id);
      if (block == null) {
        break missingId;
      }

      id = ResourceIds.close;
      ImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = ResourceIds.default_container;
      NestedScrollView defaultContainer = ViewBindings.findChildViewById(rootView, id);
      if (defaultContainer == null) {
        break missingId;
      }

      id = ResourceIds.list;
      // The id must resolve to an IndexableLayout; a view of another class would throw
      // ClassCastException on assignment rather than reach the null check.
      IndexableLayout list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = ResourceIds.recent_default;
      CommonDefaultView recentDefault = ViewBindings.findChildViewById(rootView, id);
      if (recentDefault == null) {
        break missingId;
      }

      id = ResourceIds.top_icon;
      View topIcon = ViewBindings.findChildViewById(rootView, id);
      if (topIcon == null) {
        break missingId;
      }

      // Cast only after all six lookups succeeded; a root that is not a FrameLayout throws
      // ClassCastException here.
      FrameLayout rootLayout = (FrameLayout) rootView;

      // The root is cast again for the first argument, so rootView and rootLayout refer to the
      // same view.
      return new DialogSpaceRecentBinding((FrameLayout) rootView, block, close, defaultContainer,
          list, recentDefault, topIcon, rootLayout);
    }
    // Converts the id left by the break into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
