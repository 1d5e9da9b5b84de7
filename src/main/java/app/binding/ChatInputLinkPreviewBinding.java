/*
 * Binds the cus_chat_input_link_preview layout: a ConstraintLayout root and twelve required
 * children. Three of them are used for loading, preview and broken states, and the others are the
 * text, icon, close and placeholder views. inflate inflates the layout and hands its root to bind.
 * bind checks every id in a fixed order and throws a NullPointerException naming the first one it
 * cannot find; otherwise it returns a binding whose fields are all final.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBindings;
import app.res2.LayoutRes2;
import app.res2.ResourceIds;

public final class ChatInputLinkPreviewBinding implements androidx.viewbinding.ViewBinding {

  /**
   * The three bone fields are plain Views from link_preview_bone_0, _1 and _2. The names shift the
   * index by one: bone_0 maps to boneFirst, and bone_2 maps to boneThird.
   */
  public final android.view.View boneFirst;

  public final android.view.View boneSecond;

  public final android.view.View boneThird;

  /**
   * brokenGroup and previewGroup are ConstraintLayout Group helpers, and setting the visibility of
   * a Group applies it to the views that Group references.
   */
  public final androidx.constraintlayout.widget.Group brokenGroup;

  public final android.widget.TextView brokenLinkText;

  public final android.widget.FrameLayout closeButton;

  public final android.widget.TextView domainText;

  public final android.widget.ImageView iconImage;

  public final androidx.constraintlayout.widget.ConstraintLayout rootView;

  public final android.widget.ImageView linkIcon;

  /**
   * loadingGroup is a ConstraintLayout container, not a Group, so changing its visibility affects
   * its own child views rather than a list of referenced ids.
   */
  public final androidx.constraintlayout.widget.ConstraintLayout loadingGroup;

  public final androidx.constraintlayout.widget.Group previewGroup;

  public final android.widget.TextView titleText;

  /**
   * The parameter order is groups first, then bones, then the text, close and icon views, which is
   * the same order bind uses. It differs from the field declaration order.
   */
  public ChatInputLinkPreviewBinding(androidx.constraintlayout.widget.ConstraintLayout rootView,
      androidx.constraintlayout.widget.Group brokenGroup,
      androidx.constraintlayout.widget.ConstraintLayout loadingGroup,
      androidx.constraintlayout.widget.Group previewGroup, android.view.View boneFirst,
      android.view.View boneSecond, android.view.View boneThird, android.widget.TextView brokenLinkText,
      android.widget.FrameLayout closeButton, android.widget.TextView domainText,
      android.widget.ImageView iconImage, android.widget.ImageView linkIcon,
      android.widget.TextView titleText) {
    this.rootView = rootView;
    this.brokenGroup = brokenGroup;
    this.loadingGroup = loadingGroup;
    this.previewGroup = previewGroup;
    this.boneFirst = boneFirst;
    this.boneSecond = boneSecond;
    this.boneThird = boneThird;
    this.brokenLinkText = brokenLinkText;
    this.closeButton = closeButton;
    this.domainText = domainText;
    this.iconImage = iconImage;
    this.linkIcon = linkIcon;
    this.titleText = titleText;
  }

  @Override
  public androidx.constraintlayout.widget.ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Only the three-argument form exists. parent must be non-null when attachToParent is true,
   * because addView is then called on it.
   */
  public static ChatInputLinkPreviewBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutRes2.cus_chat_input_link_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ChatInputLinkPreviewBinding bind(View rootView) {
    // Leaves the block with the id of the first required child that is missing.
    int id;
    missingId: {
      id = ResourceIds.group_broken;
      androidx.constraintlayout.widget.Group brokenGroup = ViewBindings.findChildViewById(rootView, id);
      if (brokenGroup == null) {
        break missingId;
      }

      // group_loading is read as a ConstraintLayout. If the layout turns that view into a Group,
      // this assignment fails with a ClassCastException.
      id = ResourceIds.group_loading;
      androidx.constraintlayout.widget.ConstraintLayout loadingGroup = ViewBindings.findChildViewById(rootView, id);
      if (loadingGroup == null) {
        break missingId;
      }

      id = ResourceIds.group_preview;
      androidx.constraintlayout.widget.Group previewGroup = ViewBindings.findChildViewById(rootView, id);
      if (previewGroup == null) {
        break missingId;
      }

      id = ResourceIds.link_preview_bone_0;
      android.view.View boneFirst = ViewBindings.findChildViewById(rootView, id);
      if (boneFirst == null) {
        break missingId;
      }

      id = ResourceIds.link_preview_bone_1;
      android.view.View boneSecond = ViewBindings.findChildViewById(rootView, id);
      if (boneSecond == null) {
        break missingId;
      }

      id = ResourceIds.link_preview_bone_2;
      android.view.View boneThird = ViewBindings.findChildViewById(rootView, id);
      if (boneThird == null) {
        break missingId;
      }

      id = ResourceIds.link_preview_broken_link;
      android.widget.TextView brokenLinkText = ViewBindings.findChildViewById(rootView, id);
      if (brokenLinkText == null) {
        break missingId;
      }

      // closeButton is a FrameLayout, not a Button, so click behaviour depends on how that view is
      // set up rather than on the type of this field.
      id = ResourceIds.link_preview_close;
      android.widget.FrameLayout closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = ResourceIds.link_preview_domain;
      android.widget.TextView domainText = ViewBindings.findChildViewById(rootView, id);
      if (domainText == null) {
        break missingId;
      }

      // iconImage comes from link_preview_icon and linkIcon from link_preview_icon_link. They are
      // two separate ImageViews whose names are easy to swap.
      id = ResourceIds.link_preview_icon;
      android.widget.ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = ResourceIds.link_preview_icon_link;
      android.widget.ImageView linkIcon = ViewBindings.findChildViewById(rootView, id);
      if (linkIcon == null) {
        break missingId;
      }

      id = ResourceIds.link_preview_title;
      android.widget.TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The root is cast only after all twelve children are found, so a root of another type fails
      // with a ClassCastException here.
      return new ChatInputLinkPreviewBinding((androidx.constraintlayout.widget.ConstraintLayout) rootView, brokenGroup, loadingGroup, previewGroup, boneFirst, boneSecond, boneThird, brokenLinkText, closeButton, domainText, iconImage, linkIcon, titleText);
    }
    // Reached only through a break, with id left at the first missing child.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
