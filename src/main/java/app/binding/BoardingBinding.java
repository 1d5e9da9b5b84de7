/*
 * Binds the activity_boarding layout, a LinearLayout holding a banner pager and two custom
 * buttons, to final fields. inflate creates the tree and hands the root to bind. bind fetches the
 * add_existing, banner and create views in that order and throws a NullPointerException naming the
 * first id it cannot find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

import com.jalberio.im.component.commonui.CommonButton;
import com.zhpan.bannerview.BannerViewPager;


public final class BoardingBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final CommonButton addExisting;

  @NonNull
  public final BannerViewPager banner;

  @NonNull
  public final CommonButton create;

  public BoardingBinding(@NonNull LinearLayout rootView, @NonNull CommonButton addExisting,
      @NonNull BannerViewPager banner, @NonNull CommonButton create) {
    this.rootView = rootView;
    this.addExisting = addExisting;
    this.banner = banner;
    this.create = create;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BoardingBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached tree whose root has no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BoardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. It is attached below when attachToParent is
    // true, which requires a non-null parent.
    View root = inflater.inflate(LayoutRes2.activity_boarding, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BoardingBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its resource id left in id.
    int id;
    missingId: {
      id = ResourceIds.add_existing;
      // A view with this id that is not a CommonButton throws ClassCastException on assignment,
      // not the missing-view error.
      CommonButton addExisting = ViewBindings.findChildViewById(rootView, id);
      if (addExisting == null) {
        break missingId;
      }

      id = ResourceIds.banner;
      BannerViewPager banner = ViewBindings.findChildViewById(rootView, id);
      if (banner == null) {
        break missingId;
      }

      id = ResourceIds.create;
      CommonButton create = ViewBindings.findChildViewById(rootView, id);
      if (create == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException, but only once all three
      // children have been found.
      return new BoardingBinding((LinearLayout) rootView, addExisting, banner, create);
    }
    // The id still holds the failed lookup, for example banner when add_existing was found but
    // banner was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
