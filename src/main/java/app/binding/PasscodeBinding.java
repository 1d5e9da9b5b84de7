/*
 * Holds typed references to a screen built from two EditText entry areas, each with a
 * RelativeLayout container, an underline view, a tips label and a lock icon, plus a header icon,
 * two header texts and a next button of a custom class. inflate builds the layout without
 * attaching it, optionally adds it to the parent, then hands the new root to bind. bind finds the
 * 14 child views by id in a fixed order and fails on the first absent one, naming its resource.
 * The root must be a ConstraintLayout, because bind casts it before building the binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

import com.jalberio.im.component.login.view.LoginButton;

public final class PasscodeBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final RelativeLayout confEditContainer;

    @NonNull
    public final EditText confPasswordEdit;

    @NonNull
    public final View confPasswordLine;

    @NonNull
    public final TextView confTips;

    @NonNull
    public final ImageView ivCfRegisterLock;

    @NonNull
    public final ImageView ivSpRegisterLock;

    @NonNull
    public final LoginButton next;

    @NonNull
    public final EditText setPasswordEdit;

    @NonNull
    public final View setPasswordLine;

    @NonNull
    public final RelativeLayout spEditContainer;

    @NonNull
    public final TextView spTips;

    @NonNull
    public final TextView topDesc;

    @NonNull
    public final ImageView topIcon;

    @NonNull
    public final TextView topText;

    /**
     * bind passes arguments in this exact order. Several share a type (two EditText, two
     * RelativeLayout, several TextView), so a reordering here that is not matched there would
     * compile and silently bind the wrong views.
     */
    public PasscodeBinding(@NonNull ConstraintLayout rootView,
            @NonNull RelativeLayout confEditContainer, @NonNull EditText confPasswordEdit,
            @NonNull View confPasswordLine, @NonNull TextView confTips,
            @NonNull ImageView ivCfRegisterLock, @NonNull ImageView ivSpRegisterLock,
            @NonNull LoginButton next, @NonNull EditText setPasswordEdit,
            @NonNull View setPasswordLine, @NonNull RelativeLayout spEditContainer,
            @NonNull TextView spTips, @NonNull TextView topDesc, @NonNull ImageView topIcon,
            @NonNull TextView topText) {
        this.rootView = rootView;
        this.confEditContainer = confEditContainer;
        this.confPasswordEdit = confPasswordEdit;
        this.confPasswordLine = confPasswordLine;
        this.confTips = confTips;
        this.ivCfRegisterLock = ivCfRegisterLock;
        this.ivSpRegisterLock = ivSpRegisterLock;
        this.next = next;
        this.setPasswordEdit = setPasswordEdit;
        this.setPasswordLine = setPasswordLine;
        this.spEditContainer = spEditContainer;
        this.spTips = spTips;
        this.topDesc = topDesc;
        this.topIcon = topIcon;
        this.topText = topText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        // Narrows the interface's View return to ConstraintLayout, so callers get the layout type
        // without a cast.
        return rootView;
    }

    @NonNull
    public static PasscodeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so parent only supplies layout parameters for the new root;
        // attaching happens separately below. With a null parent the root gets no parent-derived
        // layout parameters.
        final View root = inflater.inflate(LayoutRes2.fragment_boarding_passcode, parent, false);
        // attachToParent true requires a non-null parent, since addView is called on it directly.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind receives the new root, not parent, so lookups stay within this layout's own views
        // even after it has been added to parent.
        return bind(root);
    }

    @NonNull
    public static PasscodeBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first view that is missing.
        int id;
        // Every lookup below either sets id and continues or breaks out with that id, which the
        // throw after the block turns into a name.
        missingId: {
            id = ResourceIds.confEditContainer;
            // Lookup order decides which id is reported. The conf* views come before the sp*
            // views, so with confTips and spTips both missing, the message names confTips.
            RelativeLayout confEditContainer = ViewBindings.findChildViewById(rootView, id);
            if (confEditContainer == null) {
                break missingId;
            }

            id = ResourceIds.confPasswordEdit;
            EditText confPasswordEdit = ViewBindings.findChildViewById(rootView, id);
            if (confPasswordEdit == null) {
                break missingId;
            }

            id = ResourceIds.confPasswordLine;
            View confPasswordLine = ViewBindings.findChildViewById(rootView, id);
            if (confPasswordLine == null) {
                break missingId;
            }

            id = ResourceIds.confTips;
            TextView confTips = ViewBindings.findChildViewById(rootView, id);
            if (confTips == null) {
                break missingId;
            }

            id = ResourceIds.iv_cf_register_lock;
            ImageView ivCfRegisterLock = ViewBindings.findChildViewById(rootView, id);
            if (ivCfRegisterLock == null) {
                break missingId;
            }

            id = ResourceIds.iv_sp_register_lock;
            ImageView ivSpRegisterLock = ViewBindings.findChildViewById(rootView, id);
            if (ivSpRegisterLock == null) {
                break missingId;
            }

            id = ResourceIds.next;
            // next is declared as a custom button class. A view with this id but of another class
            // throws ClassCastException on this assignment instead of being reported as missing.
            LoginButton next = ViewBindings.findChildViewById(rootView, id);
            if (next == null) {
                break missingId;
            }

            id = ResourceIds.setPasswordEdit;
            EditText setPasswordEdit = ViewBindings.findChildViewById(rootView, id);
            if (setPasswordEdit == null) {
                break missingId;
            }

            id = ResourceIds.setPasswordLine;
            View setPasswordLine = ViewBindings.findChildViewById(rootView, id);
            if (setPasswordLine == null) {
                break missingId;
            }

            id = ResourceIds.spEditContainer;
            RelativeLayout spEditContainer = ViewBindings.findChildViewById(rootView, id);
            if (spEditContainer == null) {
                break missingId;
            }

            id = ResourceIds.spTips;
            TextView spTips = ViewBindings.findChildViewById(rootView, id);
            if (spTips == null) {
                break missingId;
            }

            id = ResourceIds.top_desc;
            TextView topDesc = ViewBindings.findChildViewById(rootView, id);
            if (topDesc == null) {
                break missingId;
            }

            id = ResourceIds.top_icon;
            ImageView topIcon = ViewBindings.findChildViewById(rootView, id);
            if (topIcon == null) {
                break missingId;
            }

            id = ResourceIds.top_text;
            TextView topText = ViewBindings.findChildViewById(rootView, id);
            if (topText == null) {
                break missingId;
            }

            // The cast runs only after all 14 lookups succeed, so a root of another class fails
            // here with ClassCastException, not with the missing-view message.
            return new PasscodeBinding((ConstraintLayout) rootView, confEditContainer,
                    confPasswordEdit, confPasswordLine, confTips, ivCfRegisterLock,
                    ivSpRegisterLock, next, setPasswordEdit, setPasswordLine, spEditContainer,
                    spTips, topDesc, topIcon, topText);
        }
        // getResourceName throws Resources.NotFoundException if the id is unknown, in which case
        // that exception replaces the message built here.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
