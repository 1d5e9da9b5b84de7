/*
 * Gives typed access to the views of the transaction-detail panel, whose layout is inflated
 * straight into a caller-supplied parent instead of producing a root of its own. inflate adds the
 * layout's children to that parent and then binds the parent itself, so rootView is the parent and
 * getRoot returns it. bind looks up thirty-three children by id in a fixed order and halts at the
 * first one absent, throwing with its resource name. Only after all are found does the constructor
 * store them. Most rows come as a text view, a heading text view and views whose ids end in bone,
 * held together by LinearLayout containers.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

import com.jalberio.im.component.commonui.textview.link.LinkTextView;

public final class BeepayTransDetailViewBinding implements ViewBinding {
  /**
   * Whatever view was passed to bind; after inflate it is the parent the layout was inflated into,
   * so it can also contain views that did not come from this layout.
   */
  @NonNull
  public final View rootView;

  @NonNull
  public final View addressBone1;

  @NonNull
  public final View addressBone2;

  /**
   * Filled from the id address_container_bone, not from an id matching the field name.
   */
  @NonNull
  public final LinearLayout addressContainer;

  /**
   * Filled from the id address_head_bone.
   */
  @NonNull
  public final View addressHead;

  @NonNull
  public final LinearLayout contentContainer;

  @NonNull
  public final View dateBone;

  /**
   * Filled from the id date_head_bone.
   */
  @NonNull
  public final View dateHead;

  @NonNull
  public final LinearLayout feeContainer;

  @NonNull
  public final LinearLayout hashContainer;

  @NonNull
  public final LinearLayout hashContainerBone;

  @NonNull
  public final LinearLayout loadingContainer;

  @NonNull
  public final LinkTextView token;

  @NonNull
  public final View tokenBone;

  @NonNull
  public final TextView tokenHead;

  @NonNull
  public final View tokenHeadBone;

  @NonNull
  public final LinkTextView transAddress;

  @NonNull
  public final TextView transAddressHead;

  @NonNull
  public final LinkTextView transDate;

  @NonNull
  public final TextView transDateHead;

  @NonNull
  public final LinkTextView transFee;

  @NonNull
  public final LinkTextView transHash;

  @NonNull
  public final View transHashBone1;

  @NonNull
  public final View transHashBone2;

  @NonNull
  public final View transHashBone3;

  @NonNull
  public final View transHashHeadBone;

  @NonNull
  public final LinkTextView transId;

  @NonNull
  public final View transIdBone;

  @NonNull
  public final TextView transIdHead;

  @NonNull
  public final View transIdHeadBone;

  @NonNull
  public final LinkTextView transType;

  @NonNull
  public final View transTypeBone;

  @NonNull
  public final TextView transTypeHead;

  @NonNull
  public final View transTypeHeadBone;

  /**
   * Parameters follow field declaration order; each argument is stored unchanged with no null
   * check, so code that calls this directly instead of through bind must supply all thirty-four
   * views itself.
   */
  public BeepayTransDetailViewBinding(@NonNull View rootView, @NonNull View addressBone1,
      @NonNull View addressBone2, @NonNull LinearLayout addressContainer,
      @NonNull View addressHead, @NonNull LinearLayout contentContainer, @NonNull View dateBone,
      @NonNull View dateHead, @NonNull LinearLayout feeContainer,
      @NonNull LinearLayout hashContainer, @NonNull LinearLayout hashContainerBone,
      @NonNull LinearLayout loadingContainer, @NonNull LinkTextView token, @NonNull View tokenBone,
      @NonNull TextView tokenHead, @NonNull View tokenHeadBone,
      @NonNull LinkTextView transAddress, @NonNull TextView transAddressHead,
      @NonNull LinkTextView transDate, @NonNull TextView transDateHead,
      @NonNull LinkTextView transFee, @NonNull LinkTextView transHash,
      @NonNull View transHashBone1, @NonNull View transHashBone2, @NonNull View transHashBone3,
      @NonNull View transHashHeadBone, @NonNull LinkTextView transId, @NonNull View transIdBone,
      @NonNull TextView transIdHead, @NonNull View transIdHeadBone,
      @NonNull LinkTextView transType, @NonNull View transTypeBone,
      @NonNull TextView transTypeHead, @NonNull View transTypeHeadBone) {
    this.rootView = rootView;
    this.addressBone1 = addressBone1;
    this.addressBone2 = addressBone2;
    this.addressContainer = addressContainer;
    this.addressHead = addressHead;
    this.contentContainer = contentContainer;
    this.dateBone = dateBone;
    this.dateHead = dateHead;
    this.feeContainer = feeContainer;
    this.hashContainer = hashContainer;
    this.hashContainerBone = hashContainerBone;
    this.loadingContainer = loadingContainer;
    this.token = token;
    this.tokenBone = tokenBone;
    this.tokenHead = tokenHead;
    this.tokenHeadBone = tokenHeadBone;
    this.transAddress = transAddress;
    this.transAddressHead = transAddressHead;
    this.transDate = transDate;
    this.transDateHead = transDateHead;
    this.transFee = transFee;
    this.transHash = transHash;
    this.transHashBone1 = transHashBone1;
    this.transHashBone2 = transHashBone2;
    this.transHashBone3 = transHashBone3;
    this.transHashHeadBone = transHashHeadBone;
    this.transId = transId;
    this.transIdBone = transIdBone;
    this.transIdHead = transIdHead;
    this.transIdHeadBone = transIdHeadBone;
    this.transType = transType;
    this.transTypeBone = transTypeBone;
    this.transTypeHead = transTypeHead;
    this.transTypeHeadBone = transTypeHeadBone;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * parent is mandatory because the layout has no standalone root, and there is no attachToParent
   * flag, since the two-argument LayoutInflater.inflate attaches whenever parent is non-null.
   */
  @NonNull
  public static BeepayTransDetailViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent fails fast with the message "parent" before any inflation; the @NonNull
    // annotation alone does not stop a null at run time.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null parent and no attach flag, the inflater adds the layout's views directly
    // under parent and returns parent, so the return value is not needed.
    inflater.inflate(LayoutRes2.cus_beepay_trans_detail_view, parent);
    // Binding parent means the lookups below search every descendant of parent, not only the views
    // just inflated.
    return bind(parent);
  }

  @NonNull
  public static BeepayTransDetailViewBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out with its id.
    int id;
    // The labeled block sends every failed lookup to the single throw after it, and id holds the
    // id being searched for at the moment of failure.
    missingId: {
      // The thirty-three lookups run in this order and only the first absent view is reported; if
      // address_bone_2 and trans_type are both missing, for example, the message names
      // address_bone_2.
      id = ResourceIds.address_bone_1;
      // findChildViewById returns its result typed as the receiving local, so a view of the wrong
      // class under a matching id fails with ClassCastException instead of being reported as
      // missing.
      View addressBone1 = ViewBindings.findChildViewById(rootView, id);
      if (addressBone1 == null) {
        break missingId;
      }

      id = ResourceIds.address_bone_2;
      View addressBone2 = ViewBindings.findChildViewById(rootView, id);
      if (addressBone2 == null) {
        break missingId;
      }

      // The local addressContainer, and so the field, takes the view found under
      // address_container_bone, so renaming that id in the layout changes which lookup fails.
      id = ResourceIds.address_container_bone;
      LinearLayout addressContainer = ViewBindings.findChildViewById(rootView, id);
      if (addressContainer == null) {
        break missingId;
      }

      id = ResourceIds.address_head_bone;
      View addressHead = ViewBindings.findChildViewById(rootView, id);
      if (addressHead == null) {
        break missingId;
      }

      // The view under content_container must be a LinearLayout here, because the lookup result is
      // assigned to a LinearLayout local.
      id = ResourceIds.content_container;
      LinearLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = ResourceIds.date_bone;
      View dateBone = ViewBindings.findChildViewById(rootView, id);
      if (dateBone == null) {
        break missingId;
      }

      id = ResourceIds.date_head_bone;
      View dateHead = ViewBindings.findChildViewById(rootView, id);
      if (dateHead == null) {
        break missingId;
      }

      id = ResourceIds.fee_container;
      LinearLayout feeContainer = ViewBindings.findChildViewById(rootView, id);
      if (feeContainer == null) {
        break missingId;
      }

      id = ResourceIds.hash_container;
      LinearLayout hashContainer = ViewBindings.findChildViewById(rootView, id);
      if (hashContainer == null) {
        break missingId;
      }

      // hashContainerBone is a second LinearLayout for the hash row, separate from hash_container,
      // and both must be present for bind to succeed.
      id = ResourceIds.hash_container_bone;
      LinearLayout hashContainerBone = ViewBindings.findChildViewById(rootView, id);
      if (hashContainerBone == null) {
        break missingId;
      }

      id = ResourceIds.loading_container;
      LinearLayout loadingContainer = ViewBindings.findChildViewById(rootView, id);
      if (loadingContainer == null) {
        break missingId;
      }

      id = ResourceIds.token;
      LinkTextView token = ViewBindings.findChildViewById(rootView, id);
      if (token == null) {
        break missingId;
      }

      id = ResourceIds.token_bone;
      View tokenBone = ViewBindings.findChildViewById(rootView, id);
      if (tokenBone == null) {
        break missingId;
      }

      id = ResourceIds.token_head;
      TextView tokenHead = ViewBindings.findChildViewById(rootView, id);
      if (tokenHead == null) {
        break missingId;
      }

      id = ResourceIds.token_head_bone;
      View tokenHeadBone = ViewBindings.findChildViewById(rootView, id);
      if (tokenHeadBone == null) {
        break missingId;
      }

      id = ResourceIds.trans_address;
      LinkTextView transAddress = ViewBindings.findChildViewById(rootView, id);
      if (transAddress == null) {
        break missingId;
      }

      id = ResourceIds.trans_address_head;
      TextView transAddressHead = ViewBindings.findChildViewById(rootView, id);
      if (transAddressHead == null) {
        break missingId;
      }

      id = ResourceIds.trans_date;
      LinkTextView transDate = ViewBindings.findChildViewById(rootView, id);
      if (transDate == null) {
        break missingId;
      }

      id = ResourceIds.trans_date_head;
      TextView transDateHead = ViewBindings.findChildViewById(rootView, id);
      if (transDateHead == null) {
        break missingId;
      }

      id = ResourceIds.trans_fee;
      LinkTextView transFee = ViewBindings.findChildViewById(rootView, id);
      if (transFee == null) {
        break missingId;
      }

      id = ResourceIds.trans_hash;
      LinkTextView transHash = ViewBindings.findChildViewById(rootView, id);
      if (transHash == null) {
        break missingId;
      }

      // The hash row has three numbered bone views plus a head bone, and each of the four is
      // required.
      id = ResourceIds.trans_hash_bone_1;
      View transHashBone1 = ViewBindings.findChildViewById(rootView, id);
      if (transHashBone1 == null) {
        break missingId;
      }

      id = ResourceIds.trans_hash_bone_2;
      View transHashBone2 = ViewBindings.findChildViewById(rootView, id);
      if (transHashBone2 == null) {
        break missingId;
      }

      id = ResourceIds.trans_hash_bone_3;
      View transHashBone3 = ViewBindings.findChildViewById(rootView, id);
      if (transHashBone3 == null) {
        break missingId;
      }

      id = ResourceIds.trans_hash_head_bone;
      View transHashHeadBone = ViewBindings.findChildViewById(rootView, id);
      if (transHashHeadBone == null) {
        break missingId;
      }

      id = ResourceIds.trans_id;
      LinkTextView transId = ViewBindings.findChildViewById(rootView, id);
      if (transId == null) {
        break missingId;
      }

      id = ResourceIds.trans_id_bone;
      View transIdBone = ViewBindings.findChildViewById(rootView, id);
      if (transIdBone == null) {
        break missingId;
      }

      id = ResourceIds.trans_id_head;
      TextView transIdHead = ViewBindings.findChildViewById(rootView, id);
      if (transIdHead == null) {
        break missingId;
      }

      id = ResourceIds.trans_id_head_bone;
      View transIdHeadBone = ViewBindings.findChildViewById(rootView, id);
      if (transIdHeadBone == null) {
        break missingId;
      }

      id = ResourceIds.trans_type;
      LinkTextView transType = ViewBindings.findChildViewById(rootView, id);
      if (transType == null) {
        break missingId;
      }

      id = ResourceIds.trans_type_bone;
      View transTypeBone = ViewBindings.findChildViewById(rootView, id);
      if (transTypeBone == null) {
        break missingId;
      }

      id = ResourceIds.trans_type_head;
      TextView transTypeHead = ViewBindings.findChildViewById(rootView, id);
      if (transTypeHead == null) {
        break missingId;
      }

      id = ResourceIds.trans_type_head_bone;
      View transTypeHeadBone = ViewBindings.findChildViewById(rootView, id);
      if (transTypeHeadBone == null) {
        break missingId;
      }

      // Reached only when all thirty-three lookups found their views; rootView is passed without a
      // cast, so any View, including a plain ViewGroup parent, is accepted as the root.
      return new BeepayTransDetailViewBinding(rootView, addressBone1, addressBone2, addressContainer,
          addressHead, contentContainer, dateBone, dateHead, feeContainer, hashContainer,
          hashContainerBone, loadingContainer, token, tokenBone, tokenHead, tokenHeadBone,
          transAddress, transAddressHead, transDate, transDateHead, transFee, transHash,
          transHashBone1, transHashBone2, transHashBone3, transHashHeadBone, transId, transIdBone,
          transIdHead, transIdHeadBone, transType, transTypeBone, transTypeHead,
          transTypeHeadBone);
    }
    // getResourceName converts the numeric id into a package:id/entry name, so a missing
    // trans_hash, for example, yields the message prefix followed by a name ending in
    // id/trans_hash.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException because every field is declared @NonNull and cannot be left
    // empty.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
