/*
 * Holds direct references to the views of the activity_bp_biometric_enable layout, so callers can
 * reach the PIN field, keyboard, result views and tip views without repeated id lookups. The
 * inflate overloads build the view tree and hand its root to bind. bind resolves fifteen required
 * children by id and then calls the constructor, which is the only path in this class to a new
 * instance. Every field is final and set once, so one binding stays tied to one inflated tree.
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
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

import com.jalberio.im.component.beepay.view.CusKeyboardWindow;
import com.jalberio.im.component.commonui.CommonButton;
import com.jalberio.im.component.commonui.edittext.SquarePinField;

public final class BiometricEnableBinding implements ViewBinding {
    /**
     * Top-level view of the inflated layout. bind casts the view it receives to LinearLayout, so a
     * layout whose root is another type fails there with ClassCastException.
     */
    @NonNull
    public final LinearLayout root;

    @NonNull
    public final FrameLayout back;

    @NonNull
    public final CommonButton backWallet;

    /**
     * A ConstraintLayout Group applies visibility changes to the views it references, so groupPin
     * and groupResult can each switch a whole set of views at once.
     */
    @NonNull
    public final Group groupPin;

    @NonNull
    public final Group groupResult;

    @NonNull
    public final CusKeyboardWindow keyboard;

    @NonNull
    public final SquarePinField pin;

    @NonNull
    public final ImageView result1;

    @NonNull
    public final TextView result2;

    @NonNull
    public final FrameLayout setting;

    @NonNull
    public final View statusHolder;

    @NonNull
    public final TextView tip2;

    @NonNull
    public final TextView tipConfirm;

    @NonNull
    public final LinearLayout tipError;

    @NonNull
    public final TextView tipSet;

    @NonNull
    public final TextView title;

    /**
     * Stores each argument unchanged and does no null checks of its own. The non-null guarantee
     * comes from bind, which reaches this constructor only after every lookup has succeeded.
     */
    public BiometricEnableBinding(@NonNull LinearLayout root, @NonNull FrameLayout back,
            @NonNull CommonButton backWallet, @NonNull Group groupPin, @NonNull Group groupResult,
            @NonNull CusKeyboardWindow keyboard, @NonNull SquarePinField pin,
            @NonNull ImageView result1, @NonNull TextView result2, @NonNull FrameLayout setting,
            @NonNull View statusHolder, @NonNull TextView tip2, @NonNull TextView tipConfirm,
            @NonNull LinearLayout tipError, @NonNull TextView tipSet, @NonNull TextView title) {
        this.root = root;
        this.back = back;
        this.backWallet = backWallet;
        this.groupPin = groupPin;
        this.groupResult = groupResult;
        this.keyboard = keyboard;
        this.pin = pin;
        this.result1 = result1;
        this.result2 = result2;
        this.setting = setting;
        this.statusHolder = statusHolder;
        this.tip2 = tip2;
        this.tipConfirm = tipConfirm;
        this.tipError = tipError;
        this.tipSet = tipSet;
        this.title = title;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    /**
     * Inflates with no parent and without attaching, so the root gets no parent-derived layout
     * params until it is added to a parent.
     */
    @NonNull
    public static BiometricEnableBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BiometricEnableBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent while keeping attachToRoot false lets the inflater build layout params
        // from parent without adding the view yet. Attachment is done explicitly below.
        View root = inflater.inflate(LayoutRes2.activity_bp_biometric_enable, parent, false);
        // When attachToParent is true, parent must be non-null or addView throws
        // NullPointerException. The view is added before bind runs.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BiometricEnableBinding bind(@NonNull View rootView) {
        // Required children are looked up in order; the first missing one breaks out with its id.
        int id;
        // Labelled block used as a jump target. Each failed lookup breaks out with id still
        // holding the id that failed, and only a full pass reaches the return inside.
        missingId: {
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

            id = ResourceIds.group_pin;
            Group groupPin = ViewBindings.findChildViewById(rootView, id);
            if (groupPin == null) {
                break missingId;
            }

            id = ResourceIds.group_result;
            Group groupResult = ViewBindings.findChildViewById(rootView, id);
            if (groupResult == null) {
                break missingId;
            }

            id = ResourceIds.keyboard;
            CusKeyboardWindow keyboard = ViewBindings.findChildViewById(rootView, id);
            if (keyboard == null) {
                break missingId;
            }

            id = ResourceIds.pin;
            SquarePinField pin = ViewBindings.findChildViewById(rootView, id);
            if (pin == null) {
                break missingId;
            }

            id = ResourceIds.result_1;
            ImageView result1 = ViewBindings.findChildViewById(rootView, id);
            if (result1 == null) {
                break missingId;
            }

            id = ResourceIds.result_2;
            TextView result2 = ViewBindings.findChildViewById(rootView, id);
            if (result2 == null) {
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

            id = ResourceIds.tip_2;
            TextView tip2 = ViewBindings.findChildViewById(rootView, id);
            if (tip2 == null) {
                break missingId;
            }

            id = ResourceIds.tip_confirm;
            TextView tipConfirm = ViewBindings.findChildViewById(rootView, id);
            if (tipConfirm == null) {
                break missingId;
            }

            id = ResourceIds.tip_error;
            LinearLayout tipError = ViewBindings.findChildViewById(rootView, id);
            if (tipError == null) {
                break missingId;
            }

            id = ResourceIds.tip_set;
            TextView tipSet = ViewBindings.findChildViewById(rootView, id);
            if (tipSet == null) {
                break missingId;
            }

            id = ResourceIds.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // Reached only when all fifteen lookups returned non-null. The cast requires rootView
            // itself to be a LinearLayout.
            return new BiometricEnableBinding((LinearLayout) rootView, back, backWallet, groupPin,
                    groupResult, keyboard, pin, result1, result2, setting, statusHolder, tip2,
                    tipConfirm, tipError, tipSet, title);
        }
        // Turns the numeric id into its package:type/entry resource name for the message. For
        // example, a missing pin child yields a message ending in the name of the pin id rather
        // than an integer.
        String missingId = rootView.getResources().getResourceName(id);
        // Callers get either a binding with every view set or this exception, never a partly
        // filled binding.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
