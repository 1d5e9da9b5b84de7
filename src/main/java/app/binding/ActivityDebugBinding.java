/*
 * Turns an already inflated activity_debug layout into one object whose final fields hold its
 * child views, so callers never look views up by id themselves. The inflate overloads inflate that
 * layout and hand its root to bind. bind looks up every required child by resource id in a fixed
 * order and builds the binding only when all of them are found. The first missing child ends the
 * search at once, and bind throws a NullPointerException that names its id. As a result, a layout
 * that drops or renames one of these views fails when it is bound, not later at a null field.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBindings;
import app.res2.LayoutRes2;
import app.res2.ResourceIds;

/**
 * Meets the ViewBinding contract by returning the FrameLayout root from getRoot. Instances are
 * meant to come from bind or inflate, because the public constructor checks nothing.
 */
public final class ActivityDebugBinding implements androidx.viewbinding.ViewBinding {

  /**
   * Each child field holds the view that bind found under the matching id, so none of them is null
   * when the binding was built through bind.
   */
  public final com.jalberio.im.component.commonui.CommonBarView alertDialog;

  /**
   * back is a FrameLayout, not a CommonBarView like most of the fields around it, so calls that
   * CommonBarView offers cannot be made on it without a cast.
   */
  public final android.widget.FrameLayout back;

  public final com.jalberio.im.component.commonui.CommonBarView beepayDebug;

  public final com.jalberio.im.component.commonui.CommonBarView biometric;

  public final com.jalberio.im.component.commonui.CommonBarView bottomSheet;

  /**
   * rootView is the layout's top view itself. bind casts it to FrameLayout rather than searching
   * for it by id.
   */
  public final android.widget.FrameLayout rootView;

  public final com.jalberio.im.component.commonui.CommonBarView kvClear;

  public final com.jalberio.im.component.commonui.CommonBarView notification;

  public final com.jalberio.im.component.commonui.CommonBarView openGraph;

  public final com.jalberio.im.component.commonui.CommonBarView peerOrange;

  public final com.jalberio.im.component.commonui.CommonBarView peerRandom;

  public final com.jalberio.im.component.commonui.CommonBarView peerRed;

  public final com.jalberio.im.component.commonui.CommonBarView progress;

  public final com.jalberio.im.component.commonui.CommonBarView pushSetting;

  /**
   * bind assigns whatever view carries scroll_bounce to this type. The generic lookup inserts a
   * cast at that assignment, so a layout that changes the view's class fails with a
   * ClassCastException inside bind.
   */
  public final wm.widget.ScrollViewIntercepted scrollBounce;

  public final com.jalberio.im.component.commonui.CommonBarView shareLog;

  public final com.jalberio.im.component.commonui.CommonBarView sticker;

  public final com.jalberio.im.component.commonui.CommonBarView taskEnable;

  public final com.jalberio.im.component.commonui.CommonBarView thumbImage;

  public final com.jalberio.im.component.commonui.CommonBarView translate;

  public final com.jalberio.im.component.commonui.CommonBarView updateDialog;

  public final com.jalberio.im.component.commonui.CommonBarView video;

  public final com.jalberio.im.component.commonui.CommonBarView videoFloat;

  public final com.jalberio.im.component.commonui.CommonBarView voiceFloat;

  /**
   * voipDurationDebugSave is a plain TextView and voipDurationEdit is an EditText. bind requires
   * both, so the layout must keep these two ids just as it keeps the CommonBarView rows.
   */
  public final android.widget.TextView voipDurationDebugSave;

  public final android.widget.EditText voipDurationEdit;

  /**
   * Stores each argument as given, with no null or type checks; only bind guarantees that every
   * view is present. rootView comes first here, although it is declared in the middle of the field
   * list.
   */
  public ActivityDebugBinding(
      android.widget.FrameLayout rootView,
      com.jalberio.im.component.commonui.CommonBarView alertDialog,
      android.widget.FrameLayout back,
      com.jalberio.im.component.commonui.CommonBarView beepayDebug,
      com.jalberio.im.component.commonui.CommonBarView biometric,
      com.jalberio.im.component.commonui.CommonBarView bottomSheet,
      com.jalberio.im.component.commonui.CommonBarView kvClear,
      com.jalberio.im.component.commonui.CommonBarView notification,
      com.jalberio.im.component.commonui.CommonBarView openGraph,
      com.jalberio.im.component.commonui.CommonBarView peerOrange,
      com.jalberio.im.component.commonui.CommonBarView peerRandom,
      com.jalberio.im.component.commonui.CommonBarView peerRed,
      com.jalberio.im.component.commonui.CommonBarView progress,
      com.jalberio.im.component.commonui.CommonBarView pushSetting,
      wm.widget.ScrollViewIntercepted scrollBounce,
      com.jalberio.im.component.commonui.CommonBarView shareLog,
      com.jalberio.im.component.commonui.CommonBarView sticker,
      com.jalberio.im.component.commonui.CommonBarView taskEnable,
      com.jalberio.im.component.commonui.CommonBarView thumbImage,
      com.jalberio.im.component.commonui.CommonBarView translate,
      com.jalberio.im.component.commonui.CommonBarView updateDialog,
      com.jalberio.im.component.commonui.CommonBarView video,
      com.jalberio.im.component.commonui.CommonBarView videoFloat,
      com.jalberio.im.component.commonui.CommonBarView voiceFloat,
      android.widget.TextView voipDurationDebugSave,
      android.widget.EditText voipDurationEdit) {
    this.rootView = rootView;
    this.alertDialog = alertDialog;
    this.back = back;
    this.beepayDebug = beepayDebug;
    this.biometric = biometric;
    this.bottomSheet = bottomSheet;
    this.kvClear = kvClear;
    this.notification = notification;
    this.openGraph = openGraph;
    this.peerOrange = peerOrange;
    this.peerRandom = peerRandom;
    this.peerRed = peerRed;
    this.progress = progress;
    this.pushSetting = pushSetting;
    this.scrollBounce = scrollBounce;
    this.shareLog = shareLog;
    this.sticker = sticker;
    this.taskEnable = taskEnable;
    this.thumbImage = thumbImage;
    this.translate = translate;
    this.updateDialog = updateDialog;
    this.video = video;
    this.videoFloat = videoFloat;
    this.voiceFloat = voiceFloat;
    this.voipDurationDebugSave = voipDurationDebugSave;
    this.voipDurationEdit = voipDurationEdit;
  }

  /**
   * The return type is narrowed to FrameLayout, so callers get the concrete root without a cast.
   */
  @Override
  public android.widget.FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent and no attach, so the inflated root has no layout params derived from a
   * parent until someone adds it to a container.
   */
  public static ActivityDebugBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToRoot is always false in the inflater call, so the inflater returns the layout's own
   * root instead of parent, while parent, if given, still supplies the layout params. Attaching is
   * done afterwards by addView, and bind then always receives the layout root.
   */
  public static ActivityDebugBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutRes2.activity_debug, parent, false);
    // When attachToParent is true, parent must not be null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a FrameLayout whose descendants carry every required id.
   * ViewBindings.findChildViewById searches the children of rootView and below, never rootView
   * itself.
   */
  public static ActivityDebugBinding bind(View rootView) {
    // Leaves the block with the id of the first required child that is missing.
    int id;
    missingId: {
      // id is set before each lookup, so after a break it still holds the id that failed. For
      // example, if alert_dialog is found but back is missing, id equals ResourceIds.back when
      // control reaches the throw.
      id = ResourceIds.alert_dialog;
      com.jalberio.im.component.commonui.CommonBarView alertDialog = ViewBindings.findChildViewById(rootView, id);
      if (alertDialog == null) {
        break missingId;
      }

      id = ResourceIds.back;
      android.widget.FrameLayout back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = ResourceIds.beepay_debug;
      com.jalberio.im.component.commonui.CommonBarView beepayDebug = ViewBindings.findChildViewById(rootView, id);
      if (beepayDebug == null) {
        break missingId;
      }

      id = ResourceIds.biometric;
      com.jalberio.im.component.commonui.CommonBarView biometric = ViewBindings.findChildViewById(rootView, id);
      if (biometric == null) {
        break missingId;
      }

      id = ResourceIds.bottom_sheet;
      com.jalberio.im.component.commonui.CommonBarView bottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheet == null) {
        break missingId;
      }

      id = ResourceIds.kv_clear;
      com.jalberio.im.component.commonui.CommonBarView kvClear = ViewBindings.findChildViewById(rootView, id);
      if (kvClear == null) {
        break missingId;
      }

      id = ResourceIds.notification;
      com.jalberio.im.component.commonui.CommonBarView notification = ViewBindings.findChildViewById(rootView, id);
      if (notification == null) {
        break missingId;
      }

      id = ResourceIds.open_graph;
      com.jalberio.im.component.commonui.CommonBarView openGraph = ViewBindings.findChildViewById(rootView, id);
      if (openGraph == null) {
        break missingId;
      }

      id = ResourceIds.peer_orange;
      com.jalberio.im.component.commonui.CommonBarView peerOrange = ViewBindings.findChildViewById(rootView, id);
      if (peerOrange == null) {
        break missingId;
      }

      id = ResourceIds.peer_random;
      com.jalberio.im.component.commonui.CommonBarView peerRandom = ViewBindings.findChildViewById(rootView, id);
      if (peerRandom == null) {
        break missingId;
      }

      id = ResourceIds.peer_red;
      com.jalberio.im.component.commonui.CommonBarView peerRed = ViewBindings.findChildViewById(rootView, id);
      if (peerRed == null) {
        break missingId;
      }

      id = ResourceIds.progress;
      com.jalberio.im.component.commonui.CommonBarView progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = ResourceIds.push_setting;
      com.jalberio.im.component.commonui.CommonBarView pushSetting = ViewBindings.findChildViewById(rootView, id);
      if (pushSetting == null) {
        break missingId;
      }

      // The lookup order decides which id is reported when several are missing. If both
      // scroll_bounce and voip_duration_edit are absent, only scroll_bounce is named.
      id = ResourceIds.scroll_bounce;
      wm.widget.ScrollViewIntercepted scrollBounce = ViewBindings.findChildViewById(rootView, id);
      if (scrollBounce == null) {
        break missingId;
      }

      id = ResourceIds.share_log;
      com.jalberio.im.component.commonui.CommonBarView shareLog = ViewBindings.findChildViewById(rootView, id);
      if (shareLog == null) {
        break missingId;
      }

      id = ResourceIds.sticker;
      com.jalberio.im.component.commonui.CommonBarView sticker = ViewBindings.findChildViewById(rootView, id);
      if (sticker == null) {
        break missingId;
      }

      id = ResourceIds.task_enable;
      com.jalberio.im.component.commonui.CommonBarView taskEnable = ViewBindings.findChildViewById(rootView, id);
      if (taskEnable == null) {
        break missingId;
      }

      id = ResourceIds.thumb_image;
      com.jalberio.im.component.commonui.CommonBarView thumbImage = ViewBindings.findChildViewById(rootView, id);
      if (thumbImage == null) {
        break missingId;
      }

      id = ResourceIds.translate;
      com.jalberio.im.component.commonui.CommonBarView translate = ViewBindings.findChildViewById(rootView, id);
      if (translate == null) {
        break missingId;
      }

      id = ResourceIds.update_dialog;
      com.jalberio.im.component.commonui.CommonBarView updateDialog = ViewBindings.findChildViewById(rootView, id);
      if (updateDialog == null) {
        break missingId;
      }

      id = ResourceIds.video;
      com.jalberio.im.component.commonui.CommonBarView video = ViewBindings.findChildViewById(rootView, id);
      if (video == null) {
        break missingId;
      }

      id = ResourceIds.video_float;
      com.jalberio.im.component.commonui.CommonBarView videoFloat = ViewBindings.findChildViewById(rootView, id);
      if (videoFloat == null) {
        break missingId;
      }

      id = ResourceIds.voice_float;
      com.jalberio.im.component.commonui.CommonBarView voiceFloat = ViewBindings.findChildViewById(rootView, id);
      if (voiceFloat == null) {
        break missingId;
      }

      id = ResourceIds.voip_duration_debug_save;
      android.widget.TextView voipDurationDebugSave = ViewBindings.findChildViewById(rootView, id);
      if (voipDurationDebugSave == null) {
        break missingId;
      }

      // This is the last required check, so the constructor below runs only once all the children
      // above have been found.
      id = ResourceIds.voip_duration_edit;
      android.widget.EditText voipDurationEdit = ViewBindings.findChildViewById(rootView, id);
      if (voipDurationEdit == null) {
        break missingId;
      }

      // The root is cast only after every child has been found. A root that is not a FrameLayout
      // but has all the ids therefore fails here with a ClassCastException, not with the
      // NullPointerException below.
      return new ActivityDebugBinding((android.widget.FrameLayout) rootView, alertDialog, back,
          beepayDebug, biometric, bottomSheet, kvClear, notification, openGraph, peerOrange,
          peerRandom, peerRed, progress, pushSetting, scrollBounce, shareLog, sticker, taskEnable,
          thumbImage, translate, updateDialog, video, videoFloat, voiceFloat, voipDurationDebugSave,
          voipDurationEdit);
    }
    // Reached only through a break. getResourceName turns the numeric id into its
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the fixed prefix followed by that resource name, for example the name of back
    // when that view is the first one missing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
