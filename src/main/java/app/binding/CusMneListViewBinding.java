/*
 * Binds the cus_mne_list_view layout, a FrameLayout root around one RecyclerView, to final fields.
 * There is only the three-argument inflate, so callers always state the parent and whether to
 * attach. bind needs just the mne_list child and stores the root twice.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;


public final class CusMneListViewBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  /**
   * Same object as rootView, filled by casting the root in bind.
   */
  @NonNull
  public final FrameLayout rootAlias;

  @NonNull
  public final RecyclerView mneList;

  public CusMneListViewBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout rootAlias,
      @NonNull RecyclerView mneList) {
    this.rootView = rootView;
    this.rootAlias = rootAlias;
    this.mneList = mneList;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CusMneListViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent lets the inflater create layout params for the root. addView below needs
    // that parent to be non-null when attachToParent is true.
    View root = inflater.inflate(LayoutRes2.cus_mne_list_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CusMneListViewBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its resource id left in id.
    int id;
    missingId: {
      // The cast runs before any lookup, so a root of the wrong type throws ClassCastException
      // instead of the missing-view error.
      FrameLayout rootAlias = (FrameLayout) rootView;

      id = ResourceIds.mne_list;
      RecyclerView mneList = ViewBindings.findChildViewById(rootView, id);
      if (mneList == null) {
        break missingId;
      }

      return new CusMneListViewBinding((FrameLayout) rootView, rootAlias, mneList);
    }
    // Only mne_list can fail in this block, so the message always names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
