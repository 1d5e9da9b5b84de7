/*
 * Gives typed access to the views of the common title bar layout: a status spacer, the back
 * button, the title text and the settings area. Only the three-argument inflate exists, so callers
 * must always state whether the new bar is attached to a parent. Both paths end in bind, which
 * resolves each id in order and throws on the first one that is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

public final class CusCommonTitleBarBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final View statusHolder;

  @NonNull
  public final FrameLayout titleBack;

  @NonNull
  public final TextView titleContent;

  @NonNull
  public final RelativeLayout titleSetting;

  public CusCommonTitleBarBinding(@NonNull LinearLayout rootView, @NonNull View statusHolder,
      @NonNull FrameLayout titleBack, @NonNull TextView titleContent,
      @NonNull RelativeLayout titleSetting) {
    this.rootView = rootView;
    this.statusHolder = statusHolder;
    this.titleBack = titleBack;
    this.titleContent = titleContent;
    this.titleSetting = titleSetting;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CusCommonTitleBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached and adding the view afterwards returns the bar's own LinearLayout root;
    // at this step a non-null parent is used only for layout params.
    View root = inflater.inflate(LayoutRes2.cus_common_title_bar, parent, false);
    if (attachToParent) {
      // Requesting attachToParent with a null parent fails at this call, so a parent is required
      // whenever attaching is asked for.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CusCommonTitleBarBinding bind(@NonNull View rootView) {
    // Holds the id being resolved; after an early break it names the missing view.
    int id;
    missingId: {
      id = ResourceIds.status_holder;
      View statusHolder = ViewBindings.findChildViewById(rootView, id);
      if (statusHolder == null) {
        break missingId;
      }

      id = ResourceIds.title_back;
      FrameLayout titleBack = ViewBindings.findChildViewById(rootView, id);
      if (titleBack == null) {
        break missingId;
      }

      id = ResourceIds.title_content;
      TextView titleContent = ViewBindings.findChildViewById(rootView, id);
      if (titleContent == null) {
        break missingId;
      }

      id = ResourceIds.title_setting;
      RelativeLayout titleSetting = ViewBindings.findChildViewById(rootView, id);
      if (titleSetting == null) {
        break missingId;
      }

      // The root of the given tree must be a LinearLayout, or this cast throws ClassCastException.
      return new CusCommonTitleBarBinding((LinearLayout) rootView, statusHolder, titleBack,
          titleContent, titleSetting);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
