/*
 * Binds the dialog_message_text_detail layout: a RelativeLayout root holding a bottom
 * LinearLayout, a ProgressBar and a LinkTextView. inflate produces the tree and passes its root to
 * bind. bind resolves the three children by id and throws a NullPointerException with the resource
 * name of the first one it could not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalberio.im.component.commonui.textview.link.LinkTextView;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

public final class MessageTextDetailBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final LinearLayout bottomLayer;

  @NonNull
  public final ProgressBar circleProgress;

  @NonNull
  public final LinkTextView content;

  public MessageTextDetailBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout bottomLayer, @NonNull ProgressBar circleProgress,
      @NonNull LinkTextView content) {
    this.rootView = rootView;
    this.bottomLayer = bottomLayer;
    this.circleProgress = circleProgress;
    this.content = content;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MessageTextDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment; the caller adds the root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MessageTextDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, if given, only shapes layout params; attaching is a separate addView step that needs
    // a non-null parent.
    View root = inflater.inflate(LayoutRes2.dialog_message_text_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MessageTextDetailBinding bind(@NonNull View rootView) {
    // On a missing child view, viewId holds the id that was not found.
    int viewId;
    missingId: {
      // The lookups run bottom_layer, text_detail_circle_progress, text_detail_content; if only
      // the content is missing, viewId holds text_detail_content when the block exits.
      viewId = ResourceIds.bottom_layer;
      LinearLayout bottomLayer = ViewBindings.findChildViewById(rootView, viewId);
      if (bottomLayer == null) {
        break missingId;
      }

      viewId = ResourceIds.text_detail_circle_progress;
      ProgressBar circleProgress = ViewBindings.findChildViewById(rootView, viewId);
      if (circleProgress == null) {
        break missingId;
      }

      viewId = ResourceIds.text_detail_content;
      // The generic lookup is cast to LinkTextView at this assignment, so a view with this id of
      // another type throws ClassCastException instead of being reported as missing.
      LinkTextView content = ViewBindings.findChildViewById(rootView, viewId);
      if (content == null) {
        break missingId;
      }

      // The root cast happens after all lookups succeed and throws ClassCastException if the root
      // is not a RelativeLayout.
      return new MessageTextDetailBinding((RelativeLayout) rootView, bottomLayer, circleProgress,
          content);
    }
    String missingId = rootView.getResources().getResourceName(viewId);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
