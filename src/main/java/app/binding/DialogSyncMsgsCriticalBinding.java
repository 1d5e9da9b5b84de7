/*
 * Binds the five required child views of LayoutRes2.dialog_sync_msgs_critical to final fields.
 * inflate creates the layout without attaching it, optionally adds it to parent, then bind finds
 * each child and only then constructs the object. Any absent child aborts with a
 * NullPointerException that names the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

public final class DialogSyncMsgsCriticalBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final ImageView topBg;

  @NonNull
  public final TextView tvRestart;

  @NonNull
  public final TextView tvVersionUpdateForceUpdateDetail;

  @NonNull
  public final TextView tvVersionUpdateTitle;

  public DialogSyncMsgsCriticalBinding(@NonNull FrameLayout rootView,
      @NonNull ProgressBar progress, @NonNull ImageView topBg, @NonNull TextView tvRestart,
      @NonNull TextView tvVersionUpdateForceUpdateDetail,
      @NonNull TextView tvVersionUpdateTitle) {
    this.rootView = rootView;
    this.progress = progress;
    this.topBg = topBg;
    this.tvRestart = tvRestart;
    this.tvVersionUpdateForceUpdateDetail = tvVersionUpdateForceUpdateDetail;
    this.tvVersionUpdateTitle = tvVersionUpdateTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  public static DialogSyncMsgsCriticalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static DialogSyncMsgsCriticalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater returns the layout root here, not parent, because the addView below handles
    // attachment. A null parent with attachToParent true fails at that call.
    View root = inflater.inflate(LayoutRes2.dialog_sync_msgs_critical, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static DialogSyncMsgsCriticalBinding bind(@NonNull View rootView) {
    // Each missing child view breaks out with its id for the error report.
    int id;
    missingId: {
      id = ResourceIds.progress;
      // Lookups run in field order, so if several views are missing, progress is reported before
      // top_bg, and so on. A view found with the wrong class throws ClassCastException at the
      // assignment instead.
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = ResourceIds.top_bg;
      ImageView topBg = ViewBindings.findChildViewById(rootView, id);
      if (topBg == null) {
        break missingId;
      }

      id = ResourceIds.tv_restart;
      TextView tvRestart = ViewBindings.findChildViewById(rootView, id);
      if (tvRestart == null) {
        break missingId;
      }

      id = ResourceIds.tv_version_update_force_update_detail;
      TextView tvVersionUpdateForceUpdateDetail = ViewBindings.findChildViewById(rootView, id);
      if (tvVersionUpdateForceUpdateDetail == null) {
        break missingId;
      }

      id = ResourceIds.tv_version_update_title;
      TextView tvVersionUpdateTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvVersionUpdateTitle == null) {
        break missingId;
      }

      // A root that is not a FrameLayout fails on this cast with ClassCastException, even though
      // all five children were found.
      return new DialogSyncMsgsCriticalBinding((FrameLayout) rootView, progress, topBg, tvRestart,
          tvVersionUpdateForceUpdateDetail, tvVersionUpdateTitle);
    }
    // id is left at the value that just failed, and getResourceName renders it as a resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
