/*
 * Gives typed access to the six required child views of the fragment_boarding_mne layout,
 * including a CusMneListView and a LoginButton. inflate creates the layout and delegates to bind,
 * which looks each view up by ID. bind builds the binding, with the root cast to ConstraintLayout,
 * only when every view is found; otherwise it throws a NullPointerException naming the first
 * missing ID.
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

import com.jalberio.im.component.login.view.LoginButton;
import com.jalberio.im.component.login.web3.view.CusMneListView;

import lombok.Getter;

public final class BoardingMneBinding implements ViewBinding {

@NonNull
@Getter
public final ConstraintLayout root;

@NonNull
public final TextView backup;

@NonNull
public final CusMneListView mneContainer;

@NonNull
public final LoginButton nextButton;

@NonNull
public final TextView topDesc;

@NonNull
public final ImageView topIcon;

@NonNull
public final TextView topText;

public BoardingMneBinding(@NonNull ConstraintLayout root, @NonNull TextView backup,
    @NonNull CusMneListView mneContainer, @NonNull LoginButton nextButton,
    @NonNull TextView topDesc, @NonNull ImageView topIcon, @NonNull TextView topText) {
  this.root = root;
  this.backup = backup;
  this.mneContainer = mneContainer;
  this.nextButton = nextButton;
  this.topDesc = topDesc;
  this.topIcon = topIcon;
  this.topText = topText;
}

public static BoardingMneBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup parent, boolean attachToParent) {
  // Passing false here and adding the root below keeps parent's layout parameters on the root
  // while leaving attachment to the caller; parent must be non-null when attachToParent is true.
  View root = inflater.inflate(LayoutRes2.fragment_boarding_mne, parent, false);
  if (attachToParent) {
    parent.addView(root);
  }
  return bind(root);
}

public static BoardingMneBinding bind(@NonNull View rootView) {
  int id;
  // Leaving this block by break means the lookup for the current id returned null, and the code
  // after the block builds the error from that id. Lookup order decides which of several missing
  // views is named: if both backup and top_text are absent, backup is reported.
  missingId: {
    id = ResourceIds.backup;
    TextView backup = ViewBindings.findChildViewById(rootView, id);
    if (backup == null) {
      break missingId;
    }

    id = ResourceIds.mne_container;
    CusMneListView mneContainer = ViewBindings.findChildViewById(rootView, id);
    if (mneContainer == null) {
      break missingId;
    }

    id = ResourceIds.next;
    LoginButton nextButton = ViewBindings.findChildViewById(rootView, id);
    if (nextButton == null) {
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

    return new BoardingMneBinding((ConstraintLayout) rootView, backup, mneContainer, nextButton,
        topDesc, topIcon, topText);
  }
  String missingId = rootView.getResources().getResourceName(id);
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
