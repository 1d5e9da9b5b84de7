/*
 * Binds the activity_task_space_enable layout, whose root is a ConstraintLayout, to eight required
 * children: a nested ConstraintLayout card, text views including yes and no buttons, and a warning
 * image. Both inflate overloads end in bind, which finds each child by ID in order and constructs
 * the binding. If a child is not found, bind throws a NullPointerException with the resource name
 * of the first one missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

import lombok.Getter;

public final class TaskSpaceEnableBinding implements ViewBinding {

@NonNull
@Getter
public final ConstraintLayout root;

/**
 * Found by ID below the root, so it is a distinct ConstraintLayout from root.
 */
@NonNull
public final ConstraintLayout bottomCard;

@NonNull
public final TextView desc;

@NonNull
public final TextView noButton;

@NonNull
public final TextView tip;

@NonNull
public final TextView title;

@NonNull
public final TextView titleInner;

@NonNull
public final ImageView warning;

@NonNull
public final TextView yesButton;

public TaskSpaceEnableBinding(@NonNull ConstraintLayout root,
    @NonNull ConstraintLayout bottomCard, @NonNull TextView desc, @NonNull TextView noButton,
    @NonNull TextView tip, @NonNull TextView title, @NonNull TextView titleInner,
    @NonNull ImageView warning, @NonNull TextView yesButton) {
  this.root = root;
  this.bottomCard = bottomCard;
  this.desc = desc;
  this.noButton = noButton;
  this.tip = tip;
  this.title = title;
  this.titleInner = titleInner;
  this.warning = warning;
  this.yesButton = yesButton;
}

public static TaskSpaceEnableBinding inflate(@NonNull LayoutInflater inflater) {
  return TaskSpaceEnableBinding.inflate(inflater, null, false);
}

public static TaskSpaceEnableBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup parent, boolean attachToParent) {
  // Attachment is done by the explicit addView below rather than by the inflater; parent must be
  // non-null when attachToParent is true.
  View root = inflater.inflate(LayoutRes2.activity_task_space_enable, parent, false);
  if (attachToParent) {
    parent.addView(root);
  }
  return bind(root);
}

public static TaskSpaceEnableBinding bind(@NonNull View rootView) {
  int id;
  // id is reassigned before every lookup, so breaking out on a null result leaves the offending ID
  // for the message. The no and yes IDs feed the noButton and yesButton fields.
  missingId: {
    id = ResourceIds.bottom_card;
    ConstraintLayout bottomCard = ViewBindings.findChildViewById(rootView, id);
    if (bottomCard == null) {
      break missingId;
    }

    id = ResourceIds.desc;
    TextView desc = ViewBindings.findChildViewById(rootView, id);
    if (desc == null) {
      break missingId;
    }

    id = ResourceIds.no;
    TextView noButton = ViewBindings.findChildViewById(rootView, id);
    if (noButton == null) {
      break missingId;
    }

    id = ResourceIds.tip;
    TextView tip = ViewBindings.findChildViewById(rootView, id);
    if (tip == null) {
      break missingId;
    }

    id = ResourceIds.title;
    TextView title = ViewBindings.findChildViewById(rootView, id);
    if (title == null) {
      break missingId;
    }

    id = ResourceIds.title_inner;
    TextView titleInner = ViewBindings.findChildViewById(rootView, id);
    if (titleInner == null) {
      break missingId;
    }

    id = ResourceIds.warning;
    ImageView warning = ViewBindings.findChildViewById(rootView, id);
    if (warning == null) {
      break missingId;
    }

    id = ResourceIds.yes;
    TextView yesButton = ViewBindings.findChildViewById(rootView, id);
    if (yesButton == null) {
      break missingId;
    }

    // Reached only when all eight lookups succeed.
    return new TaskSpaceEnableBinding((ConstraintLayout) rootView, bottomCard, desc, noButton, tip,
        title, titleInner, warning, yesButton);
  }
  // getResourceName yields package:id/entry; for example, a missing title_inner gives a message
  // ending in :id/title_inner.
  String missingId = rootView.getResources().getResourceName(id);
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
