/*
 * Binds the QR login scan layout, whose LinearLayout root also serves as the content field, plus
 * nine children found by id. Both inflate overloads pass the layout's own root to bind. bind takes
 * content straight from the root, then looks up the other children in a fixed order. It throws
 * with the resource name of the first one missing, so the constructor runs only after all nine are
 * found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

public final class FragmentQrLoginScanBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout bgTop;

  @NonNull
  public final FrameLayout backTitle;

  /**
   * Always the same object as rootView, since bind takes it from the root instead of looking it up
   * by id.
   */
  @NonNull
  public final LinearLayout content;

  @NonNull
  public final ScrollView debugContainer;

  @NonNull
  public final TextView debugText;

  @NonNull
  public final ImageView qrCode;

  @NonNull
  public final TextView mneText;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView scanHead;

  @NonNull
  public final RelativeLayout qrContainer;

  /**
   * The parameter order (content before bgTop, backTitle near the end) differs from field
   * declaration order, so direct callers must follow this signature.
   */
  public FragmentQrLoginScanBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout content,
      @NonNull LinearLayout bgTop, @NonNull ScrollView debugContainer,
      @NonNull TextView debugText, @NonNull ImageView qrCode, @NonNull ProgressBar progressBar,
      @NonNull TextView mneText, @NonNull TextView scanHead, @NonNull FrameLayout backTitle,
      @NonNull RelativeLayout qrContainer) {
    this.rootView = rootView;
    this.content = content;
    this.bgTop = bgTop;
    this.debugContainer = debugContainer;
    this.debugText = debugText;
    this.qrCode = qrCode;
    this.mneText = mneText;
    this.progressBar = progressBar;
    this.scanHead = scanHead;
    this.backTitle = backTitle;
    this.qrContainer = qrContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentQrLoginScanBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root gets no container layout params and stays unattached until the
    // caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentQrLoginScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the returned view is the layout root that bind casts; with
    // attachToParent true, parent must be non-null for addView.
    View root = inflater.inflate(LayoutRes2.fragment_qr_login_scan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentQrLoginScanBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out with its id.
    int id;
    missingId: {
      // The root is the content view, so it is cast instead of searched for, because
      // findChildViewById searches only descendants of rootView and never returns rootView itself.
      // The cast also throws ClassCastException before any lookup if the root is not a
      // LinearLayout.
      LinearLayout content = (LinearLayout) rootView;

      // Only the first missing view in this order is reported; if debug_text and
      // view_pb_qr_container are both absent, for example, the message names debug_text.
      id = ResourceIds.bg_top;
      LinearLayout bgTop = ViewBindings.findChildViewById(rootView, id);
      if (bgTop == null) {
        break missingId;
      }

      id = ResourceIds.debug_container;
      ScrollView debugContainer = ViewBindings.findChildViewById(rootView, id);
      if (debugContainer == null) {
        break missingId;
      }

      id = ResourceIds.debug_text;
      TextView debugText = ViewBindings.findChildViewById(rootView, id);
      if (debugText == null) {
        break missingId;
      }

      // From here on, field names differ from their ids: qrCode comes from
      // iv_code_login_activity_qr_code, progressBar from pb_code_login_activity_qr_code, mneText
      // from tv_fragment_qr_login_mne, scanHead from tv_qr_login_scan_head, backTitle from
      // view_activity_title_back and qrContainer from view_pb_qr_container.
      id = ResourceIds.iv_code_login_activity_qr_code;
      ImageView qrCode = ViewBindings.findChildViewById(rootView, id);
      if (qrCode == null) {
        break missingId;
      }

      id = ResourceIds.pb_code_login_activity_qr_code;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = ResourceIds.tv_fragment_qr_login_mne;
      TextView mneText = ViewBindings.findChildViewById(rootView, id);
      if (mneText == null) {
        break missingId;
      }

      id = ResourceIds.tv_qr_login_scan_head;
      TextView scanHead = ViewBindings.findChildViewById(rootView, id);
      if (scanHead == null) {
        break missingId;
      }

      id = ResourceIds.view_activity_title_back;
      FrameLayout backTitle = ViewBindings.findChildViewById(rootView, id);
      if (backTitle == null) {
        break missingId;
      }

      id = ResourceIds.view_pb_qr_container;
      RelativeLayout qrContainer = ViewBindings.findChildViewById(rootView, id);
      if (qrContainer == null) {
        break missingId;
      }

      // rootView reaches the constructor twice, once as the root and once as content, so both
      // fields refer to the same LinearLayout.
      return new FragmentQrLoginScanBinding((LinearLayout) rootView, content, bgTop, debugContainer,
          debugText, qrCode, progressBar, mneText, scanHead, backTitle, qrContainer);
    }
    // getResourceName turns the failing id into a package:id/entry name, so the error names the
    // layout id and not a number.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, which keeps the @NonNull contract of every field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
