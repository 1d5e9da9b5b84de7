/*
 * Binds a view tree that has already been inflated elsewhere. The class has no inflate method, so
 * callers pass an existing root to bind. bind looks up seven required children by id, casts the
 * root to ConstraintLayout partway through, and throws a NullPointerException naming the first
 * missing id. The root ends up in two fields, rootView and container, which refer to the same
 * object.
 */
package app.binding;

import android.view.View;

import androidx.viewbinding.ViewBindings;
import app.res2.ResourceIds;

public final class PersonalProfileCardBinding implements androidx.viewbinding.ViewBinding {

  public final android.widget.ImageView avatar;

  public final android.widget.Space bottomDivider;

  /**
   * rootView and container are always the same ConstraintLayout when the binding comes from bind,
   * because bind passes the one cast root as both arguments.
   */
  public final androidx.constraintlayout.widget.ConstraintLayout rootView;

  public final androidx.constraintlayout.widget.ConstraintLayout container;

  public final android.widget.ImageView qrCode;

  public final com.jalberio.im.component.commonui.NameGenderNewView nameContainer;

  /**
   * profileCard is a UidView read from tv_pers_prof_card.
   */
  public final com.jalberio.im.component.commonui.textview.UidView profileCard;

  /**
   * locationGroup is a ConstraintLayout Group from group_location. Its visibility applies to the
   * views it references, which may include location.
   */
  public final androidx.constraintlayout.widget.Group locationGroup;

  public final android.widget.TextView location;

  /**
   * The parameter order differs from the field order: the root comes first and again as the eighth
   * argument, container.
   */
  public PersonalProfileCardBinding(androidx.constraintlayout.widget.ConstraintLayout rootView,
      android.widget.Space bottomDivider,
      androidx.constraintlayout.widget.Group locationGroup,
      android.widget.ImageView avatar, android.widget.ImageView qrCode,
      com.jalberio.im.component.commonui.textview.UidView profileCard,
      android.widget.TextView location,
      androidx.constraintlayout.widget.ConstraintLayout container,
      com.jalberio.im.component.commonui.NameGenderNewView nameContainer) {
    this.rootView = rootView;
    this.bottomDivider = bottomDivider;
    this.locationGroup = locationGroup;
    this.avatar = avatar;
    this.qrCode = qrCode;
    this.profileCard = profileCard;
    this.location = location;
    this.container = container;
    this.nameContainer = nameContainer;
  }

  @Override
  public androidx.constraintlayout.widget.ConstraintLayout getRoot() {
    return rootView;
  }

  public static PersonalProfileCardBinding bind(View rootView) {
    // Leaves the block with the id of the first required child that is missing.
    int id;
    missingId: {
      // Lookups run in the order bottom_divider, group_location, the two images, the two text
      // views and the name container. The earliest missing id in that order is the one reported.
      id = ResourceIds.bottom_divider;
      android.widget.Space bottomDivider = ViewBindings.findChildViewById(rootView, id);
      if (bottomDivider == null) {
        break missingId;
      }

      id = ResourceIds.group_location;
      androidx.constraintlayout.widget.Group locationGroup = ViewBindings.findChildViewById(rootView, id);
      if (locationGroup == null) {
        break missingId;
      }

      id = ResourceIds.iv_pers_prof_avatar;
      android.widget.ImageView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = ResourceIds.iv_pers_qr;
      android.widget.ImageView qrCode = ViewBindings.findChildViewById(rootView, id);
      if (qrCode == null) {
        break missingId;
      }

      id = ResourceIds.tv_pers_prof_card;
      com.jalberio.im.component.commonui.textview.UidView profileCard = ViewBindings.findChildViewById(rootView, id);
      if (profileCard == null) {
        break missingId;
      }

      id = ResourceIds.tv_pers_prof_location;
      android.widget.TextView location = ViewBindings.findChildViewById(rootView, id);
      if (location == null) {
        break missingId;
      }

      // The root is cast before the name container is looked up. A root that is not a
      // ConstraintLayout but has the first six children therefore throws a ClassCastException
      // before view_pers_prof_name_container is checked.
      androidx.constraintlayout.widget.ConstraintLayout container = (androidx.constraintlayout.widget.ConstraintLayout) rootView;

      id = ResourceIds.view_pers_prof_name_container;
      com.jalberio.im.component.commonui.NameGenderNewView nameContainer = ViewBindings.findChildViewById(rootView, id);
      if (nameContainer == null) {
        break missingId;
      }

      // container is passed twice, once as the root and once as the container field.
      return new PersonalProfileCardBinding(container, bottomDivider, locationGroup, avatar, qrCode, profileCard, location, container, nameContainer);
    }
    // Reached only through a break, so id is the first lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
