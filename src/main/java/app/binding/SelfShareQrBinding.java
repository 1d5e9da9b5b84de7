/*
 * Binds the cus_self_share_qr_view layout, whose root is a ConstraintLayout, to typed references
 * for an avatar, a QR image, several text views and their containers. The inflate overloads build
 * the tree and call bind. bind resolves eleven children by ID and hands them, together with the
 * root, to the constructor. The root view is passed twice, as root and as container, so both
 * fields point at the same ConstraintLayout. Any child not found ends binding with a
 * NullPointerException naming its ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import lombok.Getter;

import de.hdodenhof.circleimageview.CircleImageView;

public final class SelfShareQrBinding implements ViewBinding {

@NonNull
@Getter
public final ConstraintLayout root;

/**
 * The lookup result is cast to CircleImageView, so the layout must declare that class under this
 * ID.
 */
@NonNull
public final CircleImageView avatar;

@NonNull
public final ImageView qrImage;

@NonNull
public final TextView nameContainer;

@NonNull
public final TextView location;

@NonNull
public final TextView tips;

@NonNull
public final TextView validTime;

@NonNull
public final TextView validTimePrefix;

/**
 * Not filled by a child lookup: bind supplies the root view itself, so this is the same object as
 * root.
 */
@NonNull
public final ConstraintLayout container;

@NonNull
public final LinearLayout locationContainer;

@NonNull
public final LinearLayout validContainer;

@NonNull
public final ImageView whiteBg;

@NonNull
public final LinearLayout logoNameContainer;

public SelfShareQrBinding(@NonNull ConstraintLayout root, @NonNull CircleImageView avatar,
    @NonNull ImageView qrImage, @NonNull TextView nameContainer, @NonNull TextView location,
    @NonNull TextView tips, @NonNull TextView validTime, @NonNull TextView validTimePrefix,
    @NonNull ConstraintLayout container, @NonNull LinearLayout locationContainer,
    @NonNull LinearLayout validContainer, @NonNull ImageView whiteBg,
    @NonNull LinearLayout logoNameContainer) {
  this.root = root;
  this.avatar = avatar;
  this.qrImage = qrImage;
  this.nameContainer = nameContainer;
  this.location = location;
  this.tips = tips;
  this.validTime = validTime;
  this.validTimePrefix = validTimePrefix;
  this.container = container;
  this.locationContainer = locationContainer;
  this.validContainer = validContainer;
  this.whiteBg = whiteBg;
  this.logoNameContainer = logoNameContainer;
}

/**
 * Convenience form for callers with no parent; it inflates without a parent and never attaches.
 */
public static SelfShareQrBinding inflate(@NonNull LayoutInflater inflater) {
  return SelfShareQrBinding.inflate(inflater, null, false);
}

public static SelfShareQrBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup parent, boolean attachToParent) {
  // false keeps the root detached while still using parent for layout parameters; the conditional
  // addView attaches it and needs a non-null parent.
  View root = inflater.inflate(LayoutRes2.cus_self_share_qr_view, parent, false);
  if (attachToParent) {
    parent.addView(root);
  }
  return bind(root);
}

public static SelfShareQrBinding bind(@NonNull View rootView) {
  int id;
  // Each id is set before its lookup, so a break out of this block leaves id naming the missing
  // view, which the code after the block reports.
  missingId: {
    id = ResourceIds.iv_code_invite_avatar_dumb;
    CircleImageView avatar = ViewBindings.findChildViewById(rootView, id);
    if (avatar == null) {
      break missingId;
    }

    id = ResourceIds.iv_code_invite_qr_image_dumb;
    ImageView qrImage = ViewBindings.findChildViewById(rootView, id);
    if (qrImage == null) {
      break missingId;
    }

    id = ResourceIds.ng_code_invite_name_container_dumb;
    TextView nameContainer = ViewBindings.findChildViewById(rootView, id);
    if (nameContainer == null) {
      break missingId;
    }

    id = ResourceIds.tv_code_invite_location_dumb;
    TextView location = ViewBindings.findChildViewById(rootView, id);
    if (location == null) {
      break missingId;
    }

    id = ResourceIds.tv_code_invite_tips_dumb;
    TextView tips = ViewBindings.findChildViewById(rootView, id);
    if (tips == null) {
      break missingId;
    }

    id = ResourceIds.tv_code_invite_valid_time_dumb;
    TextView validTime = ViewBindings.findChildViewById(rootView, id);
    if (validTime == null) {
      break missingId;
    }

    id = ResourceIds.tv_code_invite_valid_time_dumb_prefix;
    TextView validTimePrefix = ViewBindings.findChildViewById(rootView, id);
    if (validTimePrefix == null) {
      break missingId;
    }

    // This cast of rootView sits between the lookups. If the root is not a ConstraintLayout, a
    // ClassCastException is thrown here, before the four remaining IDs are checked, and no
    // missing-view message is produced for them.
    ConstraintLayout container = (ConstraintLayout) rootView;

    id = ResourceIds.view_code_invite_location_container_dumb;
    LinearLayout locationContainer = ViewBindings.findChildViewById(rootView, id);
    if (locationContainer == null) {
      break missingId;
    }

    id = ResourceIds.view_code_invite_valid_container_dumb;
    LinearLayout validContainer = ViewBindings.findChildViewById(rootView, id);
    if (validContainer == null) {
      break missingId;
    }

    id = ResourceIds.view_code_invite_white_bg_dumb;
    ImageView whiteBg = ViewBindings.findChildViewById(rootView, id);
    if (whiteBg == null) {
      break missingId;
    }

    id = ResourceIds.view_invite_logo_name_container_dumb;
    LinearLayout logoNameContainer = ViewBindings.findChildViewById(rootView, id);
    if (logoNameContainer == null) {
      break missingId;
    }

    // root and container receive the same rootView, cast twice to ConstraintLayout.
    return new SelfShareQrBinding((ConstraintLayout) rootView, avatar, qrImage, nameContainer,
        location, tips, validTime, validTimePrefix, container, locationContainer, validContainer,
        whiteBg, logoNameContainer);
  }
  String missingId = rootView.getResources().getResourceName(id);
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
