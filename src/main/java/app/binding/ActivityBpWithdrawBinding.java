/*
 * Wraps one inflated activity_bp_withdraw layout and exposes each of its required child views as a
 * final, non-null field. Callers can inflate the layout through either inflate method or hand an
 * existing root to bind. Both routes end in bind, which looks up every child by resource id in a
 * fixed order and reaches the constructor only when all of them are found. If any lookup fails, no
 * binding object is produced, and a NullPointerException names the resource of the first absent
 * id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalberio.im.component.commonui.CommonButton;
import com.jalberio.im.component.commonui.button.CusButton;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

/**
 * Holds forty-one view references: the root plus the forty children that bind looks up. A caller
 * that builds one through the constructor instead of bind gets none of the lookup checks.
 */
public final class ActivityBpWithdrawBinding implements ViewBinding {
    /**
     * The same object that was passed to bind. The cast there means a root of any other type fails
     * in bind with ClassCastException, before this field is ever set.
     */
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final RelativeLayout addressContainer;

    @NonNull
    public final LinearLayout addressError;

    @NonNull
    public final TextView addressErrorText;

    @NonNull
    public final ImageView addressInfo;

    @NonNull
    public final TextView addressTitle;

    @NonNull
    public final LinearLayout amountError;

    @NonNull
    public final TextView amountErrorText;

    @NonNull
    public final TextView amountTitle;

    @NonNull
    public final FrameLayout back;

    @NonNull
    public final CommonButton backWallet;

    @NonNull
    public final TextView balance;

    /**
     * A ConstraintLayout Barrier. It draws nothing and takes its position from the outermost edge
     * of the views it references, yet bind still requires it like any visible child.
     */
    @NonNull
    public final Barrier barrier;

    @NonNull
    public final LinearLayout block1;

    @NonNull
    public final TextView bottomWarningDesc;

    @NonNull
    public final ImageView bottomWarningIcon;

    @NonNull
    public final ConstraintLayout confirmContainer;

    @NonNull
    public final EditText editAddress;

    @NonNull
    public final EditText editAmount;

    @NonNull
    public final TextView editCategory;

    @NonNull
    public final ConstraintLayout editContainer;

    @NonNull
    public final TextView estiTitle;

    /**
     * A ConstraintLayout Group, so a visibility set on it carries over to every view it
     * references. One call can therefore show or hide a whole set of inputs.
     */
    @NonNull
    public final Group groupInput;

    /**
     * Like groupInput, a Group whose visibility carries over to the views it references.
     */
    @NonNull
    public final Group groupResult;

    @NonNull
    public final ImageView header;

    @NonNull
    public final ConstraintLayout inputContainer;

    @NonNull
    public final TextView max;

    @NonNull
    public final TextView networkFee;

    @NonNull
    public final LinearLayout resultView;

    @NonNull
    public final ImageView scan;

    @NonNull
    public final FrameLayout setting;

    /**
     * Typed only as View, so only View methods are available on it without a further cast.
     */
    @NonNull
    public final View statusHolder;

    @NonNull
    public final TextView title;

    @NonNull
    public final FrameLayout titleBar;

    @NonNull
    public final TextView total;

    @NonNull
    public final TextView totalTitle;

    @NonNull
    public final TextView transHash;

    @NonNull
    public final TextView transId;

    @NonNull
    public final TextView transferPrompt;

    @NonNull
    public final CusButton withdraw;

    @NonNull
    public final ConstraintLayout withdrawPrompt;

    public ActivityBpWithdrawBinding(@NonNull ConstraintLayout rootView,
            @NonNull RelativeLayout addressContainer, @NonNull LinearLayout addressError,
            @NonNull TextView addressErrorText, @NonNull ImageView addressInfo,
            @NonNull TextView addressTitle, @NonNull LinearLayout amountError,
            @NonNull TextView amountErrorText, @NonNull TextView amountTitle, @NonNull FrameLayout back,
            @NonNull CommonButton backWallet, @NonNull TextView balance, @NonNull Barrier barrier,
            @NonNull LinearLayout block1, @NonNull TextView bottomWarningDesc,
            @NonNull ImageView bottomWarningIcon, @NonNull ConstraintLayout confirmContainer,
            @NonNull EditText editAddress, @NonNull EditText editAmount, @NonNull TextView editCategory,
            @NonNull ConstraintLayout editContainer, @NonNull TextView estiTitle,
            @NonNull Group groupInput, @NonNull Group groupResult, @NonNull ImageView header,
            @NonNull ConstraintLayout inputContainer, @NonNull TextView max,
            @NonNull TextView networkFee, @NonNull LinearLayout resultView, @NonNull ImageView scan,
            @NonNull FrameLayout setting, @NonNull View statusHolder, @NonNull TextView title,
            @NonNull FrameLayout titleBar, @NonNull TextView total, @NonNull TextView totalTitle,
            @NonNull TextView transHash, @NonNull TextView transId, @NonNull TextView transferPrompt,
            @NonNull CusButton withdraw, @NonNull ConstraintLayout withdrawPrompt) {
        this.rootView = rootView;
        this.addressContainer = addressContainer;
        this.addressError = addressError;
        this.addressErrorText = addressErrorText;
        this.addressInfo = addressInfo;
        this.addressTitle = addressTitle;
        this.amountError = amountError;
        this.amountErrorText = amountErrorText;
        this.amountTitle = amountTitle;
        this.back = back;
        this.backWallet = backWallet;
        this.balance = balance;
        this.barrier = barrier;
        this.block1 = block1;
        this.bottomWarningDesc = bottomWarningDesc;
        this.bottomWarningIcon = bottomWarningIcon;
        this.confirmContainer = confirmContainer;
        this.editAddress = editAddress;
        this.editAmount = editAmount;
        this.editCategory = editCategory;
        this.editContainer = editContainer;
        this.estiTitle = estiTitle;
        this.groupInput = groupInput;
        this.groupResult = groupResult;
        this.header = header;
        this.inputContainer = inputContainer;
        this.max = max;
        this.networkFee = networkFee;
        this.resultView = resultView;
        this.scan = scan;
        this.setting = setting;
        this.statusHolder = statusHolder;
        this.title = title;
        this.titleBar = titleBar;
        this.total = total;
        this.totalTitle = totalTitle;
        this.transHash = transHash;
        this.transId = transId;
        this.transferPrompt = transferPrompt;
        this.withdraw = withdraw;
        this.withdrawPrompt = withdrawPrompt;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityBpWithdrawBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityBpWithdrawBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passes false so the inflater returns the layout root itself rather than the parent. The
        // parent is still given so that it can create fitting layout parameters for that root.
        View root = inflater.inflate(LayoutRes2.activity_bp_withdraw, parent, false);
        // Attaching is done by hand after inflation. parent must be non-null whenever
        // attachToParent is true, because addView is called on it directly.
        if (attachToParent) {
            parent.addView(root);
        }
        // Binding runs after attaching, so a missing child throws only after the root has already
        // been added to parent.
        return bind(root);
    }

    @NonNull
    public static ActivityBpWithdrawBinding bind(@NonNull View rootView) {
        // Resolves each required child; the first missing one is reported by its resource name.
        int id;
        // The label has the same name as the String declared after the block. Java keeps labels
        // and variables in separate namespaces, so the two do not clash.
        missingId: {
            // Order matters only for reporting. If both address_container and edit_amount were
            // absent, the message would name address_container, because it is checked first.
            id = ResourceIds.address_container;
            // findChildViewById returns the type the variable expects. A view that has this id but
            // a different class fails here with ClassCastException, not with the missing-view
            // exception.
            RelativeLayout addressContainer = ViewBindings.findChildViewById(rootView, id);
            if (addressContainer == null) {
                break missingId;
            }

            id = ResourceIds.address_error;
            LinearLayout addressError = ViewBindings.findChildViewById(rootView, id);
            if (addressError == null) {
                break missingId;
            }

            id = ResourceIds.address_error_text;
            TextView addressErrorText = ViewBindings.findChildViewById(rootView, id);
            if (addressErrorText == null) {
                break missingId;
            }

            id = ResourceIds.address_info;
            ImageView addressInfo = ViewBindings.findChildViewById(rootView, id);
            if (addressInfo == null) {
                break missingId;
            }

            id = ResourceIds.address_title;
            TextView addressTitle = ViewBindings.findChildViewById(rootView, id);
            if (addressTitle == null) {
                break missingId;
            }

            id = ResourceIds.amount_error;
            LinearLayout amountError = ViewBindings.findChildViewById(rootView, id);
            if (amountError == null) {
                break missingId;
            }

            id = ResourceIds.amount_error_text;
            TextView amountErrorText = ViewBindings.findChildViewById(rootView, id);
            if (amountErrorText == null) {
                break missingId;
            }

            id = ResourceIds.amount_title;
            TextView amountTitle = ViewBindings.findChildViewById(rootView, id);
            if (amountTitle == null) {
                break missingId;
            }

            id = ResourceIds.back;
            FrameLayout back = ViewBindings.findChildViewById(rootView, id);
            if (back == null) {
                break missingId;
            }

            id = ResourceIds.back_wallet;
            CommonButton backWallet = ViewBindings.findChildViewById(rootView, id);
            if (backWallet == null) {
                break missingId;
            }

            id = ResourceIds.balance;
            TextView balance = ViewBindings.findChildViewById(rootView, id);
            if (balance == null) {
                break missingId;
            }

            id = ResourceIds.barrier;
            // A Barrier is found like any other child. If the layout lacks it, bind fails even
            // though it draws nothing.
            Barrier barrier = ViewBindings.findChildViewById(rootView, id);
            if (barrier == null) {
                break missingId;
            }

            id = ResourceIds.block_1;
            LinearLayout block1 = ViewBindings.findChildViewById(rootView, id);
            if (block1 == null) {
                break missingId;
            }

            id = ResourceIds.bottom_warning_desc;
            TextView bottomWarningDesc = ViewBindings.findChildViewById(rootView, id);
            if (bottomWarningDesc == null) {
                break missingId;
            }

            id = ResourceIds.bottom_warning_icon;
            ImageView bottomWarningIcon = ViewBindings.findChildViewById(rootView, id);
            if (bottomWarningIcon == null) {
                break missingId;
            }

            id = ResourceIds.confirm_container;
            ConstraintLayout confirmContainer = ViewBindings.findChildViewById(rootView, id);
            if (confirmContainer == null) {
                break missingId;
            }

            id = ResourceIds.edit_address;
            EditText editAddress = ViewBindings.findChildViewById(rootView, id);
            if (editAddress == null) {
                break missingId;
            }

            id = ResourceIds.edit_amount;
            EditText editAmount = ViewBindings.findChildViewById(rootView, id);
            if (editAmount == null) {
                break missingId;
            }

            id = ResourceIds.edit_category;
            TextView editCategory = ViewBindings.findChildViewById(rootView, id);
            if (editCategory == null) {
                break missingId;
            }

            id = ResourceIds.edit_container;
            ConstraintLayout editContainer = ViewBindings.findChildViewById(rootView, id);
            if (editContainer == null) {
                break missingId;
            }

            id = ResourceIds.esti_title;
            TextView estiTitle = ViewBindings.findChildViewById(rootView, id);
            if (estiTitle == null) {
                break missingId;
            }

            id = ResourceIds.group_input;
            // Groups are looked up by id like views. The Group object itself is returned, not the
            // views it references.
            Group groupInput = ViewBindings.findChildViewById(rootView, id);
            if (groupInput == null) {
                break missingId;
            }

            id = ResourceIds.group_result;
            Group groupResult = ViewBindings.findChildViewById(rootView, id);
            if (groupResult == null) {
                break missingId;
            }

            id = ResourceIds.header;
            ImageView header = ViewBindings.findChildViewById(rootView, id);
            if (header == null) {
                break missingId;
            }

            id = ResourceIds.input_container;
            ConstraintLayout inputContainer = ViewBindings.findChildViewById(rootView, id);
            if (inputContainer == null) {
                break missingId;
            }

            id = ResourceIds.max;
            TextView max = ViewBindings.findChildViewById(rootView, id);
            if (max == null) {
                break missingId;
            }

            id = ResourceIds.network_fee;
            TextView networkFee = ViewBindings.findChildViewById(rootView, id);
            if (networkFee == null) {
                break missingId;
            }

            id = ResourceIds.result_view;
            LinearLayout resultView = ViewBindings.findChildViewById(rootView, id);
            if (resultView == null) {
                break missingId;
            }

            id = ResourceIds.scan;
            ImageView scan = ViewBindings.findChildViewById(rootView, id);
            if (scan == null) {
                break missingId;
            }

            id = ResourceIds.setting;
            FrameLayout setting = ViewBindings.findChildViewById(rootView, id);
            if (setting == null) {
                break missingId;
            }

            id = ResourceIds.status_holder;
            // Fetched as a plain View, so any widget type under status_holder satisfies this
            // lookup.
            View statusHolder = ViewBindings.findChildViewById(rootView, id);
            if (statusHolder == null) {
                break missingId;
            }

            id = ResourceIds.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = ResourceIds.title_bar;
            FrameLayout titleBar = ViewBindings.findChildViewById(rootView, id);
            if (titleBar == null) {
                break missingId;
            }

            id = ResourceIds.total;
            TextView total = ViewBindings.findChildViewById(rootView, id);
            if (total == null) {
                break missingId;
            }

            id = ResourceIds.total_title;
            TextView totalTitle = ViewBindings.findChildViewById(rootView, id);
            if (totalTitle == null) {
                break missingId;
            }

            id = ResourceIds.trans_hash;
            TextView transHash = ViewBindings.findChildViewById(rootView, id);
            if (transHash == null) {
                break missingId;
            }

            id = ResourceIds.trans_id;
            TextView transId = ViewBindings.findChildViewById(rootView, id);
            if (transId == null) {
                break missingId;
            }

            id = ResourceIds.transfer_prompt;
            TextView transferPrompt = ViewBindings.findChildViewById(rootView, id);
            if (transferPrompt == null) {
                break missingId;
            }

            id = ResourceIds.withdraw;
            // The last two lookups follow the same rule. Failing either one means every earlier
            // lookup succeeded.
            CusButton withdraw = ViewBindings.findChildViewById(rootView, id);
            if (withdraw == null) {
                break missingId;
            }

            id = ResourceIds.withdraw_prompt;
            ConstraintLayout withdrawPrompt = ViewBindings.findChildViewById(rootView, id);
            if (withdrawPrompt == null) {
                break missingId;
            }

            // Reached only after all forty lookups returned non-null. Casting the root here means
            // a root of another type throws ClassCastException even when every child exists.
            return new ActivityBpWithdrawBinding((ConstraintLayout) rootView, addressContainer,
                    addressError, addressErrorText, addressInfo, addressTitle, amountError,
                    amountErrorText, amountTitle, back, backWallet, balance, barrier, block1,
                    bottomWarningDesc, bottomWarningIcon, confirmContainer, editAddress, editAmount,
                    editCategory, editContainer, estiTitle, groupInput, groupResult, header,
                    inputContainer, max, networkFee, resultView, scan, setting, statusHolder, title,
                    titleBar, total, totalTitle, transHash, transId, transferPrompt, withdraw,
                    withdrawPrompt);
        }
        // Reached only through break. getResourceName turns the numeric id into its
        // package:type/entry name for the message, and it throws Resources.NotFoundException
        // itself if the id is not a known resource.
        String missingId = rootView.getResources().getResourceName(id);
        // The exception type is NullPointerException, so only this message, ending in the resource
        // name, sets the failure apart from an ordinary null dereference.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
