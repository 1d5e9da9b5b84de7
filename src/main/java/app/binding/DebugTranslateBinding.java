/*
 * Binds a layout whose root FrameLayout also serves as its content container, so building the
 * binding needs no child lookups.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import app.res2.LayoutRes2;

public final class DebugTranslateBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final FrameLayout content;

  public DebugTranslateBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout content) {
    this.rootView = rootView;
    this.content = content;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DebugTranslateBinding inflate(@NonNull LayoutInflater inflater) {
    return DebugTranslateBinding.inflate(inflater, null, false);
  }

  @NonNull
  public static DebugTranslateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that the FrameLayout root, not parent, reaches bind; a true
    // attachToParent requires a non-null parent.
    View root = inflater.inflate(LayoutRes2.activity_debug_translate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return DebugTranslateBinding.bind(root);
  }

  @NonNull
  public static DebugTranslateBinding bind(@NonNull View rootView) {
    // Without child lookups nothing else would dereference rootView, and casting null succeeds, so
    // without this check a null input would produce a binding whose fields are null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root view also serves as the content container.
    FrameLayout content = (FrameLayout) rootView;

    // Both fields receive the same object; a root that is not a FrameLayout would already have
    // thrown ClassCastException at the cast above.
    return new DebugTranslateBinding((FrameLayout) rootView, content);
  }
}
