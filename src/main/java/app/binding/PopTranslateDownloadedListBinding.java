/*
 * Binds a popup whose CardView root holds a single WheelView. The layout is inflated detached,
 * optionally added to a parent, and then passed to bind, which throws naming the wheel's id when
 * the wheel is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalberio.im.component.commonui.wheel.WheelView;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

public final class PopTranslateDownloadedListBinding implements ViewBinding {
  @NonNull
  public final CardView rootView;

  @NonNull
  public final WheelView wheel;

  public PopTranslateDownloadedListBinding(@NonNull CardView rootView, @NonNull WheelView wheel) {
    this.rootView = rootView;
    this.wheel = wheel;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static PopTranslateDownloadedListBinding inflate(@NonNull LayoutInflater inflater) {
    return PopTranslateDownloadedListBinding.inflate(inflater, null, false);
  }

  @NonNull
  public static PopTranslateDownloadedListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that bind receives the CardView root rather than parent.
    View root = inflater.inflate(LayoutRes2.pop_translate_downloaded_list, parent, false);
    if (attachToParent) {
      // A true attachToParent requires a non-null parent.
      parent.addView(root);
    }
    return PopTranslateDownloadedListBinding.bind(root);
  }

  @NonNull
  public static PopTranslateDownloadedListBinding bind(@NonNull View rootView) {
    // With only the wheel to find, any failure reports its id.
    int id;
    missingId: {
      id = ResourceIds.wheel;
      WheelView wheel = ViewBindings.findChildViewById(rootView, id);
      if (wheel == null) {
        break missingId;
      }

      // The root must be a CardView, or this cast throws ClassCastException.
      return new PopTranslateDownloadedListBinding((CardView) rootView, wheel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
