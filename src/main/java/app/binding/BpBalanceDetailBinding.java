/*
 * Binds the activity_bp_balance_detail layout, whose root is a LinearLayout, to thirteen typed
 * child references such as a CusBpCopyAddress, a CusBpTransactionList and a Guideline. Two inflate
 * overloads feed the inflated root into bind, and the one-argument form inflates with no parent
 * and no attachment. bind resolves each child by resource ID in a fixed order. It either
 * constructs the binding or throws a NullPointerException naming the first absent view. Fields are
 * final and all refer into the single inflated tree.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

import com.jalberio.im.component.beepay.view.CusBpCopyAddress;
import com.jalberio.im.component.beepay.view.CusBpTransactionList;

import lombok.Getter;

public final class BpBalanceDetailBinding implements ViewBinding {

@NonNull
@Getter
public final LinearLayout root;

@NonNull
public final TextView activeTitle;

@NonNull
public final CusBpCopyAddress addressContainer;

@NonNull
public final FrameLayout back;

@NonNull
public final TextView bpAmount;

@NonNull
public final ImageView bpLogo;

@NonNull
public final TextView bpName;

/**
 * A Guideline is still a View with an ID, so it is looked up and required like the visible
 * children.
 */
@NonNull
public final Guideline lineCenter;

@NonNull
public final CusBpTransactionList list;

@NonNull
public final FrameLayout setting;

/**
 * Typed as plain View, so any view class placed under status_holder satisfies the lookup.
 */
@NonNull
public final View statusHolder;

@NonNull
public final TextView title;

@NonNull
public final TextView warningDesc;

@NonNull
public final ImageView warningIcon;

public BpBalanceDetailBinding(
    @NonNull LinearLayout root,
    @NonNull TextView activeTitle,
    @NonNull CusBpCopyAddress addressContainer,
    @NonNull FrameLayout back,
    @NonNull TextView bpAmount,
    @NonNull ImageView bpLogo,
    @NonNull TextView bpName,
    @NonNull Guideline lineCenter,
    @NonNull CusBpTransactionList list,
    @NonNull FrameLayout setting,
    @NonNull View statusHolder,
    @NonNull TextView title,
    @NonNull TextView warningDesc,
    @NonNull ImageView warningIcon) {
  this.root = root;
  this.activeTitle = activeTitle;
  this.addressContainer = addressContainer;
  this.back = back;
  this.bpAmount = bpAmount;
  this.bpLogo = bpLogo;
  this.bpName = bpName;
  this.lineCenter = lineCenter;
  this.list = list;
  this.setting = setting;
  this.statusHolder = statusHolder;
  this.title = title;
  this.warningDesc = warningDesc;
  this.warningIcon = warningIcon;
}

/**
 * With a null parent, the root's layout_ attributes are not turned into layout parameters, since
 * the inflater has no parent type to build them for.
 */
public static BpBalanceDetailBinding inflate(@NonNull LayoutInflater inflater) {
  return BpBalanceDetailBinding.inflate(inflater, null, false);
}

public static BpBalanceDetailBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup parent, boolean attachToParent) {
  // false defers attachment to the explicit addView below; attachToParent true with a null parent
  // throws.
  View root = inflater.inflate(LayoutRes2.activity_bp_balance_detail, parent, false);
  if (attachToParent) {
    parent.addView(root);
  }
  return bind(root);
}

public static BpBalanceDetailBinding bind(@NonNull View rootView) {
  int id;
  // Each id assignment comes before its lookup, so a break leaves id naming the view that was not
  // found. The generic result is cast to the declared local type, so a view of another class under
  // the same ID throws ClassCastException rather than breaking out.
  missingId: {
    id = ResourceIds.active_title;
    TextView activeTitle = ViewBindings.findChildViewById(rootView, id);
    if (activeTitle == null) {
      break missingId;
    }

    id = ResourceIds.address_container;
    CusBpCopyAddress addressContainer = ViewBindings.findChildViewById(rootView, id);
    if (addressContainer == null) {
      break missingId;
    }

    id = ResourceIds.back;
    FrameLayout back = ViewBindings.findChildViewById(rootView, id);
    if (back == null) {
      break missingId;
    }

    id = ResourceIds.bp_amount;
    TextView bpAmount = ViewBindings.findChildViewById(rootView, id);
    if (bpAmount == null) {
      break missingId;
    }

    id = ResourceIds.bp_logo;
    ImageView bpLogo = ViewBindings.findChildViewById(rootView, id);
    if (bpLogo == null) {
      break missingId;
    }

    id = ResourceIds.bp_name;
    TextView bpName = ViewBindings.findChildViewById(rootView, id);
    if (bpName == null) {
      break missingId;
    }

    id = ResourceIds.line_center;
    Guideline lineCenter = ViewBindings.findChildViewById(rootView, id);
    if (lineCenter == null) {
      break missingId;
    }

    id = ResourceIds.list;
    CusBpTransactionList list = ViewBindings.findChildViewById(rootView, id);
    if (list == null) {
      break missingId;
    }

    id = ResourceIds.setting;
    FrameLayout setting = ViewBindings.findChildViewById(rootView, id);
    if (setting == null) {
      break missingId;
    }

    id = ResourceIds.status_holder;
    View statusHolder = ViewBindings.findChildViewById(rootView, id);
    if (statusHolder == null) {
      break missingId;
    }

    id = ResourceIds.title;
    TextView title = ViewBindings.findChildViewById(rootView, id);
    if (title == null) {
      break missingId;
    }

    id = ResourceIds.warning_desc;
    TextView warningDesc = ViewBindings.findChildViewById(rootView, id);
    if (warningDesc == null) {
      break missingId;
    }

    id = ResourceIds.warning_icon;
    ImageView warningIcon = ViewBindings.findChildViewById(rootView, id);
    if (warningIcon == null) {
      break missingId;
    }

    // Only reached after all thirteen checks pass; casting to LinearLayout fails with
    // ClassCastException if the layout root is a different type.
    return new BpBalanceDetailBinding((LinearLayout) rootView, activeTitle, addressContainer, back,
        bpAmount, bpLogo, bpName, lineCenter, list, setting, statusHolder, title, warningDesc,
        warningIcon);
  }
  // Example: with every view present except warning_icon, id still equals ResourceIds.warning_icon
  // here, and the message ends with :id/warning_icon.
  String missingId = rootView.getResources().getResourceName(id);
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
