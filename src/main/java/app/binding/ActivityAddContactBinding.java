/*
 * Gives the add-contact screen typed access to its views, so callers never look them up by id
 * themselves. Both inflate overloads inflate the layout and pass its root to bind. bind resolves
 * thirteen descendant views by resource id in a fixed order and constructs the binding only when
 * all of them exist. A missing view ends bind with a NullPointerException naming the absent id,
 * and the root must be a ConstraintLayout because bind casts it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

import com.jalberio.im.component.commonui.CommonButton;

public final class ActivityAddContactBinding implements ViewBinding {
  /**
   * The layout's top-level view, returned by getRoot; bind takes it directly from its argument
   * rather than looking it up by id.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView back;

  @NonNull
  public final View divider;

  @NonNull
  public final EditText edit;

  @NonNull
  public final LinearLayout editContainer;

  @NonNull
  public final LinearLayout groupBar;

  @NonNull
  public final TextView more;

  @NonNull
  public final CommonButton next;

  @NonNull
  public final ImageView qr;

  @NonNull
  public final ImageView scan;

  @NonNull
  public final LinearLayout spaceBar;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  @NonNull
  public final FrameLayout titleBar;

  public ActivityAddContactBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView back,
      @NonNull View divider, @NonNull EditText edit, @NonNull LinearLayout editContainer,
      @NonNull LinearLayout groupBar, @NonNull TextView more, @NonNull CommonButton next,
      @NonNull ImageView qr, @NonNull ImageView scan, @NonNull LinearLayout spaceBar,
      @NonNull TextView subtitle, @NonNull TextView title, @NonNull FrameLayout titleBar) {
    this.rootView = rootView;
    this.back = back;
    this.divider = divider;
    this.edit = edit;
    this.editContainer = editContainer;
    this.groupBar = groupBar;
    this.more = more;
    this.next = next;
    this.qr = qr;
    this.scan = scan;
    this.spaceBar = spaceBar;
    this.subtitle = subtitle;
    this.title = title;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAddContactBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no parent-derived layout params and stays detached, so the
    // caller must add getRoot() to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAddContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here because with true the inflater would return the parent
    // instead of the layout's own root, and bind would then search from the wrong view. A given
    // parent still supplies layout params.
    View root = inflater.inflate(LayoutRes2.activity_add_contact_new, parent, false);
    // Attaching needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAddContactBinding bind(@NonNull View rootView) {
    // Declared before the labeled block so that, after any break, it still holds the id of the
    // lookup that just failed.
    int id;
    // Each null result breaks straight to the throw below, so only the first missing view in this
    // order is reported. For example, if both qr and scan are absent, the message names qr and
    // scan is never looked up.
    missingId: {
      id = ResourceIds.back;
      ImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = ResourceIds.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = ResourceIds.edit;
      EditText edit = ViewBindings.findChildViewById(rootView, id);
      if (edit == null) {
        break missingId;
      }

      id = ResourceIds.edit_container;
      LinearLayout editContainer = ViewBindings.findChildViewById(rootView, id);
      if (editContainer == null) {
        break missingId;
      }

      id = ResourceIds.group_bar;
      LinearLayout groupBar = ViewBindings.findChildViewById(rootView, id);
      if (groupBar == null) {
        break missingId;
      }

      id = ResourceIds.more;
      TextView more = ViewBindings.findChildViewById(rootView, id);
      if (more == null) {
        break missingId;
      }

      id = ResourceIds.next;
      CommonButton next = ViewBindings.findChildViewById(rootView, id);
      if (next == null) {
        break missingId;
      }

      id = ResourceIds.qr;
      ImageView qr = ViewBindings.findChildViewById(rootView, id);
      if (qr == null) {
        break missingId;
      }

      id = ResourceIds.scan;
      ImageView scan = ViewBindings.findChildViewById(rootView, id);
      if (scan == null) {
        break missingId;
      }

      id = ResourceIds.space_bar;
      LinearLayout spaceBar = ViewBindings.findChildViewById(rootView, id);
      if (spaceBar == null) {
        break missingId;
      }

      id = ResourceIds.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = ResourceIds.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = ResourceIds.title_bar;
      FrameLayout titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups succeeded; the cast throws ClassCastException if
      // the layout's root is not a ConstraintLayout.
      return new ActivityAddContactBinding((ConstraintLayout) rootView, back, divider, edit,
          editContainer, groupBar, more, next, qr, scan, spaceBar, subtitle, title, titleBar);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, so the message
    // identifies the view instead of printing a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
