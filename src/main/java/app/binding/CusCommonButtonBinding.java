/*
 * Gives typed access to a card, its inner ConstraintLayout, an icon and a label, all inflated
 * directly into a caller-supplied parent. Unlike a detached inflation, no separate layout root is
 * kept: the parent becomes the binding's root. bind then searches beneath that parent for the four
 * required ids in a fixed order and throws, naming the first id it cannot find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

public final class CusCommonButtonBinding implements ViewBinding {
  @NonNull
  public final View rootView;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final ConstraintLayout buttonCard;

  @NonNull
  public final ImageView buttonCardIcon;

  @NonNull
  public final TextView buttonCardStr;

  public CusCommonButtonBinding(@NonNull View rootView, @NonNull CardView cardView,
      @NonNull ConstraintLayout buttonCard, @NonNull ImageView buttonCardIcon,
      @NonNull TextView buttonCardStr) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.buttonCard = buttonCard;
    this.buttonCardIcon = buttonCardIcon;
    this.buttonCardStr = buttonCardStr;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static CusCommonButtonBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The layout is inflated straight into the parent, which then serves as the root.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null root, this inflate overload attaches the result, so the new views become
    // children of parent alongside any children it already had.
    inflater.inflate(LayoutRes2.cus_common_button, parent);
    // Because parent may already hold other children, each lookup returns the first view with a
    // matching id found beneath parent, and that view may come from those earlier children if ids
    // repeat.
    return bind(parent);
  }

  @NonNull
  public static CusCommonButtonBinding bind(@NonNull View rootView) {
    // Tracks the lookup in progress so the exception after the block can name it.
    int id;
    missingId: {
      id = ResourceIds.card_view;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = ResourceIds.view_common_button_card;
      ConstraintLayout buttonCard = ViewBindings.findChildViewById(rootView, id);
      if (buttonCard == null) {
        break missingId;
      }

      id = ResourceIds.view_common_button_card_icon;
      ImageView buttonCardIcon = ViewBindings.findChildViewById(rootView, id);
      if (buttonCardIcon == null) {
        break missingId;
      }

      id = ResourceIds.view_common_button_card_str;
      TextView buttonCardStr = ViewBindings.findChildViewById(rootView, id);
      if (buttonCardStr == null) {
        break missingId;
      }

      // rootView is stored without a cast, so any view type is accepted as the root here.
      return new CusCommonButtonBinding(rootView, cardView, buttonCard, buttonCardIcon,
          buttonCardStr);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
