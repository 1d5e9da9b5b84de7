/*
 * Holds typed references to the views of the edit-sharing-content layout: the back and send
 * controls, the text field, the link preview and the title bar. Callers either inflate the layout
 * through one of the two inflate overloads, both of which end in bind, or call bind on a view tree
 * that already exists. bind looks up each required child by id in a fixed order and builds the
 * instance only when all five are found. The first absent view aborts with an exception that names
 * its resource.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalberio.im.component.message.view.ChatInputLinkPreview;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

public final class ActivityEditSharingContentBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final FrameLayout back;

  @NonNull
  public final EditText edit;

  @NonNull
  public final ChatInputLinkPreview linkPreview;

  @NonNull
  public final TextView send;

  @NonNull
  public final FrameLayout titleBar;

  public ActivityEditSharingContentBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout back, @NonNull EditText edit, @NonNull ChatInputLinkPreview linkPreview,
      @NonNull TextView send, @NonNull FrameLayout titleBar) {
    this.rootView = rootView;
    this.back = back;
    this.edit = edit;
    this.linkPreview = linkPreview;
    this.send = send;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEditSharingContentBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with no attach yields a detached root, and no parent supplies layout params
    // for the root's XML attributes, so the caller must place the view in a hierarchy itself.
    return ActivityEditSharingContentBinding.inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEditSharingContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes inflate return the layout's own root rather than
    // parent, while a non-null parent still provides layout params; adding it afterwards keeps
    // that root as the binding's root.
    View root = inflater.inflate(LayoutRes2.activity_edit_sharing_content, parent, false);
    if (attachToParent) {
      // Whenever attachToParent is true, parent must be non-null, because addView is called on it
      // directly.
      parent.addView(root);
    }
    return ActivityEditSharingContentBinding.bind(root);
  }

  @NonNull
  public static ActivityEditSharingContentBinding bind(@NonNull View rootView) {
    // id keeps the last id looked up, so when the block is left early it names exactly the view
    // that was not found.
    int id;
    missingId: {
      id = ResourceIds.back;
      FrameLayout back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = ResourceIds.edit;
      EditText edit = ViewBindings.findChildViewById(rootView, id);
      if (edit == null) {
        break missingId;
      }

      id = ResourceIds.link_preview;
      ChatInputLinkPreview linkPreview = ViewBindings.findChildViewById(rootView, id);
      if (linkPreview == null) {
        break missingId;
      }

      id = ResourceIds.send;
      TextView send = ViewBindings.findChildViewById(rootView, id);
      if (send == null) {
        break missingId;
      }

      id = ResourceIds.title_bar;
      FrameLayout titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type ends in a
      // ClassCastException instead of the missing-view message.
      return new ActivityEditSharingContentBinding((LinearLayout) rootView, back, edit, linkPreview,
          send, titleBar);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the message states
    // which view is absent rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
