/*
 * Binds the activity_bp_task_detail layout: a ConstraintLayout root with a back frame, background
 * and logo images, three check icons, three description texts, title and subtitle texts, a hand
 * icon and a CommonButton. inflate creates the tree detached, optionally attaches it, and calls
 * bind. bind looks up sixteen children by id in alphabetical resource-name order and either
 * returns the binding or throws, naming the first absent id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

import com.jalberio.im.component.commonui.CommonButton;

public final class TaskDetailBinding implements ViewBinding {
  public final ConstraintLayout root;

  public final FrameLayout backButton;

  public final ImageView background;

  /**
   * Check fields are declared one, three, two, mirroring the alphabetical lookup of check_one,
   * check_three, check_two, and the constructor takes them in that same order.
   */
  public final ImageView checkOne;

  public final ImageView checkThree;

  public final ImageView checkTwo;

  /**
   * The same holds for desc_one, desc_three, desc_two. The subtitles run one, two, three instead,
   * because their ids are numbered subtitle_1 to subtitle_3.
   */
  public final TextView descOne;

  public final TextView descThree;

  public final TextView descTwo;

  public final ImageView handIcon;

  public final ImageView logo;

  public final TextView subtitle;

  public final TextView subtitleOne;

  public final TextView subtitleTwo;

  public final TextView subtitleThree;

  public final TextView title;

  /**
   * Bound from ResourceIds.wallet as a CommonButton; in fragment_personal the same constant is a
   * LinearLayout.
   */
  public final CommonButton walletButton;

  /**
   * Stores the seventeen references unchecked. Many parameters share the TextView or ImageView
   * type, so a swapped pair compiles; keep the argument order in bind aligned with this list.
   */
  public TaskDetailBinding(ConstraintLayout root, FrameLayout backButton, ImageView background,
      ImageView checkOne, ImageView checkThree, ImageView checkTwo, TextView descOne,
      TextView descThree, TextView descTwo, ImageView handIcon, ImageView logo, TextView subtitle,
      TextView subtitleOne, TextView subtitleTwo, TextView subtitleThree, TextView title,
      CommonButton walletButton) {
    this.root = root;
    this.backButton = backButton;
    this.background = background;
    this.checkOne = checkOne;
    this.checkThree = checkThree;
    this.checkTwo = checkTwo;
    this.descOne = descOne;
    this.descThree = descThree;
    this.descTwo = descTwo;
    this.handIcon = handIcon;
    this.logo = logo;
    this.subtitle = subtitle;
    this.subtitleOne = subtitleOne;
    this.subtitleTwo = subtitleTwo;
    this.subtitleThree = subtitleThree;
    this.title = title;
    this.walletButton = walletButton;
  }

  @Override
  public ConstraintLayout getRoot() {
    return root;
  }

  public static TaskDetailBinding inflate(LayoutInflater inflater) {
    // Passes a null parent, so there are no layout params from a parent and no attachment.
    return inflate(inflater, null, false);
  }

  public static TaskDetailBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The attach flag is fixed at false so the inflater returns the layout root, which bind needs,
    // instead of the parent.
    View root = inflater.inflate(LayoutRes2.activity_bp_task_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static TaskDetailBinding bind(View rootView) {
    // Stops at the first missing view; id then holds its resource id.
    int id;
    missingId: {
      id = ResourceIds.back;
      FrameLayout backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = ResourceIds.bg;
      ImageView background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      // Example of the ordering: if both check_one and check_two are missing, the exception names
      // check_one, since it is looked up first.
      id = ResourceIds.check_one;
      ImageView checkOne = ViewBindings.findChildViewById(rootView, id);
      if (checkOne == null) {
        break missingId;
      }

      id = ResourceIds.check_three;
      ImageView checkThree = ViewBindings.findChildViewById(rootView, id);
      if (checkThree == null) {
        break missingId;
      }

      id = ResourceIds.check_two;
      ImageView checkTwo = ViewBindings.findChildViewById(rootView, id);
      if (checkTwo == null) {
        break missingId;
      }

      id = ResourceIds.desc_one;
      TextView descOne = ViewBindings.findChildViewById(rootView, id);
      if (descOne == null) {
        break missingId;
      }

      id = ResourceIds.desc_three;
      TextView descThree = ViewBindings.findChildViewById(rootView, id);
      if (descThree == null) {
        break missingId;
      }

      id = ResourceIds.desc_two;
      TextView descTwo = ViewBindings.findChildViewById(rootView, id);
      if (descTwo == null) {
        break missingId;
      }

      id = ResourceIds.hand_icon;
      ImageView handIcon = ViewBindings.findChildViewById(rootView, id);
      if (handIcon == null) {
        break missingId;
      }

      id = ResourceIds.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = ResourceIds.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      // subtitle and subtitle_1 are distinct ids, and both are required.
      id = ResourceIds.subtitle_1;
      TextView subtitleOne = ViewBindings.findChildViewById(rootView, id);
      if (subtitleOne == null) {
        break missingId;
      }

      id = ResourceIds.subtitle_2;
      TextView subtitleTwo = ViewBindings.findChildViewById(rootView, id);
      if (subtitleTwo == null) {
        break missingId;
      }

      id = ResourceIds.subtitle_3;
      TextView subtitleThree = ViewBindings.findChildViewById(rootView, id);
      if (subtitleThree == null) {
        break missingId;
      }

      id = ResourceIds.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = ResourceIds.wallet;
      CommonButton walletButton = ViewBindings.findChildViewById(rootView, id);
      if (walletButton == null) {
        break missingId;
      }

      // The root cast runs after all sixteen lookups succeed, so a root that is not a
      // ConstraintLayout throws ClassCastException only then.
      return new TaskDetailBinding((ConstraintLayout) rootView, backButton, background, checkOne,
          checkThree, checkTwo, descOne, descThree, descTwo, handIcon, logo, subtitle, subtitleOne,
          subtitleTwo, subtitleThree, title, walletButton);
    }
    // Resolving the name needs rootView's Resources; the message is the fixed prefix followed by
    // that full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
