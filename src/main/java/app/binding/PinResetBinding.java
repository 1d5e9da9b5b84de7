/*
 * Holds typed references to a screen with a LinearLayout root. It contains back and setting
 * frames, a status placeholder, title and tip labels, an error row, a PIN field of a custom class
 * with a custom keyboard view, and two Group views named for pin and result. Callers can inflate
 * with no parent, inflate against a parent with optional attaching, or bind an existing view. Both
 * inflate paths end in bind, which resolves 16 child views in a fixed order, throws on the first
 * missing one with its resource name, and casts the root to LinearLayout.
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

public final class PinResetBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final FrameLayout back;

    @NonNull
    public final CommonButton backWallet;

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
    public final TextView tip3;

    @NonNull
    public final TextView tipConfirm;

    @NonNull
    public final LinearLayout tipError;

    @NonNull
    public final TextView tipSet;

    @NonNull
    public final TextView title;

    /**
     * bind supplies these in exactly this order. Many parameters share TextView, FrameLayout or
     * Group types, so a mismatched reorder would compile and bind the wrong views.
     */
    public PinResetBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout back,
            @NonNull CommonButton backWallet, @NonNull Group groupPin,
            @NonNull Group groupResult, @NonNull CusKeyboardWindow keyboard,
            @NonNull SquarePinField pin, @NonNull ImageView result1, @NonNull TextView result2,
            @NonNull FrameLayout setting, @NonNull View statusHolder, @NonNull TextView tip2,
            @NonNull TextView tip3, @NonNull TextView tipConfirm, @NonNull LinearLayout tipError,
            @NonNull TextView tipSet, @NonNull TextView title) {
        this.rootView = rootView;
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
        this.tip3 = tip3;
        this.tipConfirm = tipConfirm;
        this.tipError = tipError;
        this.tipSet = tipSet;
        this.title = title;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        // Narrows the interface's View return to LinearLayout, so callers need no cast.
        return rootView;
    }

    @NonNull
    public static PinResetBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes a null parent and false, so the root is never attached and receives no parent
        // layout parameters. The caller must place getRoot() into a view hierarchy itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PinResetBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false, so parent, when given, only shapes the root's layout
        // parameters; attaching is done by the explicit addView below.
        final View root = inflater.inflate(LayoutRes2.activity_bp_pin_reset, parent, false);
        // attachToParent true requires a non-null parent, because addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        // The new root is bound rather than parent, so lookups cannot pick up same-id views that
        // parent already held.
        return bind(root);
    }

    @NonNull
    public static PinResetBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first view that is missing.
        int id;
        // id always holds the id of the most recent lookup, so breaking out reports exactly the
        // view that was not found.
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

            // groupPin and groupResult come third and fourth. Either one missing is therefore
            // reported ahead of every keyboard, pin, result and tip view.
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
            // The lookup returns through an unchecked generic cast, so a view with this id but not
            // of the declared PIN field class throws ClassCastException on this assignment rather
            // than reaching the missing-view path.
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

            id = ResourceIds.tip_3;
            TextView tip3 = ViewBindings.findChildViewById(rootView, id);
            if (tip3 == null) {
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

            // Reached only when all 16 lookups succeed. A root that is not a LinearLayout then
            // fails with ClassCastException instead of the missing-view message.
            return new PinResetBinding((LinearLayout) rootView, back, backWallet, groupPin,
                    groupResult, keyboard, pin, result1, result2, setting, statusHolder, tip2, tip3,
                    tipConfirm, tipError, tipSet, title);
        }
        // If the id is unknown to these resources, getResourceName throws
        // Resources.NotFoundException before the message can be built.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
