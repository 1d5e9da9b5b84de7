/*
 * Holds typed references to the views of the fragment_boarding_id layout, so callers can use them
 * without repeated lookups. inflate builds the view tree from that layout and hands its root to
 * bind. bind finds nine required child views by resource ID and passes them, with the root cast to
 * ConstraintLayout, to the constructor. Every field is final and set once, so an instance reflects
 * one inflated tree. A missing view stops binding with a NullPointerException naming that view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import com.jalberio.im.component.login.view.LoginButton;

import lombok.Getter;

public final class BoardingIdBinding implements ViewBinding {

@NonNull
@Getter
public final ConstraintLayout root;

@NonNull
public final FrameLayout container;

@NonNull
public final ImageView privacyCheck;

@NonNull
public final LoginButton nextButton;

@NonNull
public final TextView privacyText;

@NonNull
public final TextView topDesc;

@NonNull
public final ImageView topIcon;

@NonNull
public final TextView topText;

@NonNull
public final TextView uid;

@NonNull
public final LinearLayout viewPrivacyContainer;

public BoardingIdBinding(@NonNull ConstraintLayout root, @NonNull FrameLayout container,
    @NonNull ImageView privacyCheck, @NonNull LoginButton nextButton,
    @NonNull TextView privacyText, @NonNull TextView topDesc, @NonNull ImageView topIcon,
    @NonNull TextView topText, @NonNull TextView uid,
    @NonNull LinearLayout viewPrivacyContainer) {
  this.root = root;
  this.container = container;
  this.privacyCheck = privacyCheck;
  this.nextButton = nextButton;
  this.privacyText = privacyText;
  this.topDesc = topDesc;
  this.topIcon = topIcon;
  this.topText = topText;
  this.uid = uid;
  this.viewPrivacyContainer = viewPrivacyContainer;
}

public static BoardingIdBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup parent, boolean attachToParent) {
  // Inflating against the real parent with false lets the inflater apply that parent's layout
  // parameters without adding the root, and the add is done below. When attachToParent is true,
  // parent must be non-null or addView throws.
  View root = inflater.inflate(LayoutRes2.fragment_boarding_id, parent, false);
  if (attachToParent) {
    parent.addView(root);
  }
  return bind(root);
}

public static BoardingIdBinding bind(@NonNull View rootView) {
  int id;
  // id is updated before each lookup, so when a lookup returns null and control breaks out of this
  // labeled block, id still holds the missing view's resource ID. The checks run in field order,
  // so only the first missing view is reported.
  missingId: {
    id = ResourceIds.id_container;
    FrameLayout container = ViewBindings.findChildViewById(rootView, id);
    if (container == null) {
      break missingId;
    }

    id = ResourceIds.iv_privacy_check;
    ImageView privacyCheck = ViewBindings.findChildViewById(rootView, id);
    if (privacyCheck == null) {
      break missingId;
    }

    id = ResourceIds.next;
    LoginButton nextButton = ViewBindings.findChildViewById(rootView, id);
    if (nextButton == null) {
      break missingId;
    }

    id = ResourceIds.privacy_text;
    TextView privacyText = ViewBindings.findChildViewById(rootView, id);
    if (privacyText == null) {
      break missingId;
    }

    id = ResourceIds.top_desc;
    TextView topDesc = ViewBindings.findChildViewById(rootView, id);
    if (topDesc == null) {
      break missingId;
    }

    id = ResourceIds.top_icon;
    ImageView topIcon = ViewBindings.findChildViewById(rootView, id);
    if (topIcon == null) {
      break missingId;
    }

    id = ResourceIds.top_text;
    TextView topText = ViewBindings.findChildViewById(rootView, id);
    if (topText == null) {
      break missingId;
    }

    id = ResourceIds.uid;
    TextView uid = ViewBindings.findChildViewById(rootView, id);
    if (uid == null) {
      break missingId;
    }

    id = ResourceIds.view_privacy_container;
    LinearLayout viewPrivacyContainer = ViewBindings.findChildViewById(rootView, id);
    if (viewPrivacyContainer == null) {
      break missingId;
    }

    // Reached only when all nine lookups succeed; the cast throws ClassCastException if the
    // layout's root is not a ConstraintLayout.
    return new BoardingIdBinding((ConstraintLayout) rootView, container, privacyCheck, nextButton,
        privacyText, topDesc, topIcon, topText, uid, viewPrivacyContainer);
  }
  // getResourceName turns the numeric ID into a name of the form package:id/entry; for example, a
  // missing top_icon yields a message ending in :id/top_icon.
  String missingId = rootView.getResources().getResourceName(id);
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
