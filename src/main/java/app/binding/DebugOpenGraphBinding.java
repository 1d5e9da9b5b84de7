/*
 * Binds the activity_debug_open_graph layout to eight typed fields: two buttons, an edit field, an
 * icon, three text views, and the root itself as container. inflate creates the tree without
 * attaching it unless asked, then hands the root to bind. bind resolves each child by id in field
 * order, and the first child it cannot find stops the lookup and is reported by resource name in a
 * NullPointerException.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

public final class DebugOpenGraphBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final Button clear;

  @NonNull
  public final Button confirm;

  /**
   * Same object as rootView; bind assigns the root here instead of looking up a child.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextView desc;

  @NonNull
  public final EditText edit;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView site;

  @NonNull
  public final TextView title;

  public DebugOpenGraphBinding(@NonNull ConstraintLayout rootView, @NonNull Button clear,
      @NonNull Button confirm, @NonNull ConstraintLayout container, @NonNull TextView desc,
      @NonNull EditText edit, @NonNull ImageView icon, @NonNull TextView site,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.clear = clear;
    this.confirm = confirm;
    this.container = container;
    this.desc = desc;
    this.edit = edit;
    this.icon = icon;
    this.site = site;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DebugOpenGraphBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DebugOpenGraphBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only; attaching happens in the addView below, which needs a
    // non-null parent.
    View root = inflater.inflate(LayoutRes2.activity_debug_open_graph, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DebugOpenGraphBinding bind(@NonNull View rootView) {
    // On a missing child view, viewId holds the id that was not found.
    int viewId;
    // Each step stores its id in viewId before the lookup, so a break always reports the id that
    // failed; for example, with clear and confirm found but desc missing, the message names desc.
    missingId: {
      viewId = ResourceIds.clear;
      Button clear = ViewBindings.findChildViewById(rootView, viewId);
      if (clear == null) {
        break missingId;
      }

      viewId = ResourceIds.confirm;
      Button confirm = ViewBindings.findChildViewById(rootView, viewId);
      if (confirm == null) {
        break missingId;
      }

      // The root is cast only after the two button lookups. A root of the wrong type with a
      // missing button reports the missing id, while one with both buttons present throws
      // ClassCastException here.
      ConstraintLayout container = (ConstraintLayout) rootView;

      viewId = ResourceIds.desc;
      TextView desc = ViewBindings.findChildViewById(rootView, viewId);
      if (desc == null) {
        break missingId;
      }

      viewId = ResourceIds.edit;
      EditText edit = ViewBindings.findChildViewById(rootView, viewId);
      if (edit == null) {
        break missingId;
      }

      viewId = ResourceIds.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, viewId);
      if (icon == null) {
        break missingId;
      }

      viewId = ResourceIds.site;
      TextView site = ViewBindings.findChildViewById(rootView, viewId);
      if (site == null) {
        break missingId;
      }

      viewId = ResourceIds.title;
      TextView title = ViewBindings.findChildViewById(rootView, viewId);
      if (title == null) {
        break missingId;
      }

      // The same root object is passed twice, once as rootView and once as container.
      return new DebugOpenGraphBinding((ConstraintLayout) rootView, clear, confirm, container, desc,
          edit, icon, site, title);
    }
    String missingId = rootView.getResources().getResourceName(viewId);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
