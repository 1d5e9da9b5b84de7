/*
 * Binds the cus_mne_list_default_view layout: a FrameLayout root holding a RecyclerView under
 * mne_list. Only the three-argument inflate exists here, and it passes through bind, which casts
 * the root first and then requires the list.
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

public final class MneListViewBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  /**
   * This is the same object as rootView, because bind passes its cast root for both.
   */
  @NonNull
  public final FrameLayout frame;

  @NonNull
  public final RecyclerView mneList;

  public MneListViewBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout frame,
      @NonNull RecyclerView mneList) {
    this.rootView = rootView;
    this.frame = frame;
    this.mneList = mneList;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MneListViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true the parent must be non-null, since addView is called on it.
    View root = inflater.inflate(LayoutRes2.cus_mne_list_default_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MneListViewBinding bind(@NonNull View rootView) {
    // The cast runs before any lookup, so a root that is not a FrameLayout fails with
    // ClassCastException before mne_list is checked.
    FrameLayout frame = (FrameLayout) rootView;

    int id;
    missingId: {
      id = ResourceIds.mne_list;
      RecyclerView mneList = ViewBindings.findChildViewById(rootView, id);
      if (mneList == null) {
        break missingId;
      }

      return new MneListViewBinding(frame, frame, mneList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
