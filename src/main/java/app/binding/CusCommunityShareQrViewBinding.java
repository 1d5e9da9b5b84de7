/*
 * Exposes the views of the community share QR layout: an avatar, a QR image, a rich-text image,
 * name and tips text, an inner background and a logo-and-name container. The three-argument
 * inflate inflates the layout detached, optionally adds it to a parent, and then calls bind. bind
 * resolves seven child ids in order and reuses the root itself as the content layout. It throws,
 * naming the first absent id, so a binding exists only when every one of these views is present.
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

import com.makeramen.roundedimageview.RoundedImageView;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

public final class CusCommunityShareQrViewBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final RoundedImageView inviteAvatar;

  @NonNull
  public final ImageView inviteQrImage;

  @NonNull
  public final ImageView sharingQrRichText;

  @NonNull
  public final TextView inviteName;

  @NonNull
  public final TextView inviteTips;

  /**
   * Not a separate child: bind fills this field with the root itself, so it and rootView refer to
   * the same object.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final ImageView innerBg;

  @NonNull
  public final LinearLayout logoNameContainer;

  public CusCommunityShareQrViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull RoundedImageView inviteAvatar, @NonNull ImageView inviteQrImage,
      @NonNull ImageView sharingQrRichText, @NonNull TextView inviteName,
      @NonNull TextView inviteTips, @NonNull ConstraintLayout contentLayout,
      @NonNull ImageView innerBg, @NonNull LinearLayout logoNameContainer) {
    this.rootView = rootView;
    this.inviteAvatar = inviteAvatar;
    this.inviteQrImage = inviteQrImage;
    this.sharingQrRichText = sharingQrRichText;
    this.inviteName = inviteName;
    this.inviteTips = inviteTips;
    this.contentLayout = contentLayout;
    this.innerBg = innerBg;
    this.logoNameContainer = logoNameContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CusCommunityShareQrViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and no attach: the root comes back detached, with no parent to supply layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CusCommunityShareQrViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so that bind receives the layout's ConstraintLayout root,
    // not parent.
    View root = inflater.inflate(LayoutRes2.cus_community_share_qr_view, parent, false);
    if (attachToParent) {
      // A true attachToParent requires a non-null parent, since addView is called on it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CusCommunityShareQrViewBinding bind(@NonNull View rootView) {
    // id always holds the most recent lookup, so the exception below reports the exact view that
    // failed.
    int id;
    missingId: {
      id = ResourceIds.iv_code_invite_avatar_dumb;
      // findChildViewById returns whatever view carries the id, cast unchecked to the declared
      // type, so a layout that uses another class for this id fails with ClassCastException here
      // rather than at the null check.
      RoundedImageView inviteAvatar = ViewBindings.findChildViewById(rootView, id);
      if (inviteAvatar == null) {
        break missingId;
      }

      id = ResourceIds.iv_code_invite_qr_image_dumb;
      ImageView inviteQrImage = ViewBindings.findChildViewById(rootView, id);
      if (inviteQrImage == null) {
        break missingId;
      }

      id = ResourceIds.iv_community_sharing_qr_rich_text;
      ImageView sharingQrRichText = ViewBindings.findChildViewById(rootView, id);
      if (sharingQrRichText == null) {
        break missingId;
      }

      id = ResourceIds.ng_code_invite_name_container_dumb;
      TextView inviteName = ViewBindings.findChildViewById(rootView, id);
      if (inviteName == null) {
        break missingId;
      }

      id = ResourceIds.tv_code_invite_tips_dumb;
      TextView inviteTips = ViewBindings.findChildViewById(rootView, id);
      if (inviteTips == null) {
        break missingId;
      }

      // Assigned between lookups without changing id, so when a later lookup fails the message
      // still names that later id; the cast throws ClassCastException if the root is not a
      // ConstraintLayout.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = ResourceIds.view_code_invite_inner_bg_dumb;
      ImageView innerBg = ViewBindings.findChildViewById(rootView, id);
      if (innerBg == null) {
        break missingId;
      }

      id = ResourceIds.view_invite_logo_name_container_dumb;
      LinearLayout logoNameContainer = ViewBindings.findChildViewById(rootView, id);
      if (logoNameContainer == null) {
        break missingId;
      }

      return new CusCommunityShareQrViewBinding((ConstraintLayout) rootView, inviteAvatar,
          inviteQrImage, sharingQrRichText, inviteName, inviteTips, contentLayout, innerBg,
          logoNameContainer);
    }
    // Converts the failing numeric id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
