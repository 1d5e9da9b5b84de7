/*
 * Binds the activity_space_block_list layout, with a LinearLayout root, to an add button, a back
 * button and a CusSpaceBlockList. The inflate overloads build the tree and pass it to bind, which
 * requires all three children and otherwise throws a NullPointerException naming the missing ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

import com.jalberio.im.component.universe.list.CusSpaceBlockList;

import lombok.Getter;

public final class SpaceBlockListBinding implements ViewBinding {

@NonNull
@Getter
public final LinearLayout root;

@NonNull
public final ImageView addButton;

@NonNull
public final ImageView backButton;

@NonNull
public final CusSpaceBlockList blockList;

public SpaceBlockListBinding(@NonNull LinearLayout root, @NonNull ImageView addButton,
    @NonNull ImageView backButton, @NonNull CusSpaceBlockList blockList) {
  this.root = root;
  this.addButton = addButton;
  this.backButton = backButton;
  this.blockList = blockList;
}

/**
 * Inflates with no parent and no attachment, so the root's layout_ attributes are not applied as
 * layout parameters.
 */
public static SpaceBlockListBinding inflate(@NonNull LayoutInflater inflater) {
  return SpaceBlockListBinding.inflate(inflater, null, false);
}

public static SpaceBlockListBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup parent, boolean attachToParent) {
  View root = inflater.inflate(LayoutRes2.activity_space_block_list, parent, false);
  if (attachToParent) {
    parent.addView(root);
  }
  return bind(root);
}

public static SpaceBlockListBinding bind(@NonNull View rootView) {
  int id;
  // Worked case: if add and back are found but list is not, id is ResourceIds.list when the break
  // fires, and the message below ends with :id/list.
  missingId: {
    id = ResourceIds.add;
    ImageView addButton = ViewBindings.findChildViewById(rootView, id);
    if (addButton == null) {
      break missingId;
    }

    id = ResourceIds.back;
    ImageView backButton = ViewBindings.findChildViewById(rootView, id);
    if (backButton == null) {
      break missingId;
    }

    id = ResourceIds.list;
    CusSpaceBlockList blockList = ViewBindings.findChildViewById(rootView, id);
    if (blockList == null) {
      break missingId;
    }

    // The cast requires the layout root to be a LinearLayout.
    return new SpaceBlockListBinding((LinearLayout) rootView, addButton, backButton, blockList);
  }
  String missingId = rootView.getResources().getResourceName(id);
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
