/*
 * Binds the dialog_mne_backup_suggest layout to eight typed children under a LinearLayout root:
 * two text views, four plain Views, a CusMneListView and a LinearLayout. inflate creates the tree
 * and passes its root to bind. bind finds every child by id in field order and throws a
 * NullPointerException naming the first one it could not find. The holder is built only when all
 * eight are present.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalberio.im.component.login.web3.view.CusMneListView;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

public final class MneBackupSuggestBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView copy;

  @NonNull
  public final TextView easy;

  /**
   * The four line fields are plain Views; bind requires them to exist but not to be of any
   * subclass.
   */
  @NonNull
  public final View line1;

  @NonNull
  public final View line2;

  @NonNull
  public final View lineEasy1;

  @NonNull
  public final View lineEasy2;

  @NonNull
  public final CusMneListView mneList;

  @NonNull
  public final LinearLayout recommend;

  public MneBackupSuggestBinding(@NonNull LinearLayout rootView, @NonNull TextView copy,
      @NonNull TextView easy, @NonNull View line1, @NonNull View line2,
      @NonNull View lineEasy1, @NonNull View lineEasy2, @NonNull CusMneListView mneList,
      @NonNull LinearLayout recommend) {
    this.rootView = rootView;
    this.copy = copy;
    this.easy = easy;
    this.line1 = line1;
    this.line2 = line2;
    this.lineEasy1 = lineEasy1;
    this.lineEasy2 = lineEasy2;
    this.mneList = mneList;
    this.recommend = recommend;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MneBackupSuggestBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, leaving placement to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MneBackupSuggestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params; addView requires parent to be non-null when
    // attachToParent is true.
    View root = inflater.inflate(LayoutRes2.dialog_mne_backup_suggest, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MneBackupSuggestBinding bind(@NonNull View rootView) {
    // On a missing child view, viewId holds the id that was not found.
    int viewId;
    // The order is copy, easy, line_1, line_2, line_easy_1, line_easy_2, mne_list, recommend; for
    // example, if line_2 and recommend are both missing, only line_2 is reported because the block
    // exits at the first null.
    missingId: {
      viewId = ResourceIds.copy;
      TextView copy = ViewBindings.findChildViewById(rootView, viewId);
      if (copy == null) {
        break missingId;
      }

      viewId = ResourceIds.easy;
      TextView easy = ViewBindings.findChildViewById(rootView, viewId);
      if (easy == null) {
        break missingId;
      }

      viewId = ResourceIds.line_1;
      View line1 = ViewBindings.findChildViewById(rootView, viewId);
      if (line1 == null) {
        break missingId;
      }

      viewId = ResourceIds.line_2;
      View line2 = ViewBindings.findChildViewById(rootView, viewId);
      if (line2 == null) {
        break missingId;
      }

      viewId = ResourceIds.line_easy_1;
      View lineEasy1 = ViewBindings.findChildViewById(rootView, viewId);
      if (lineEasy1 == null) {
        break missingId;
      }

      viewId = ResourceIds.line_easy_2;
      View lineEasy2 = ViewBindings.findChildViewById(rootView, viewId);
      if (lineEasy2 == null) {
        break missingId;
      }

      viewId = ResourceIds.mne_list;
      // The generic lookup is cast to CusMneListView at this assignment, so a view with this id of
      // another type throws ClassCastException rather than being reported as missing.
      CusMneListView mneList = ViewBindings.findChildViewById(rootView, viewId);
      if (mneList == null) {
        break missingId;
      }

      viewId = ResourceIds.recommend;
      LinearLayout recommend = ViewBindings.findChildViewById(rootView, viewId);
      if (recommend == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all eight children are found.
      return new MneBackupSuggestBinding((LinearLayout) rootView, copy, easy, line1, line2,
          lineEasy1, lineEasy2, mneList, recommend);
    }
    String missingId = rootView.getResources().getResourceName(viewId);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
