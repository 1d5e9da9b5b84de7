/*
 * Binds the views of the activity_bp_deposit layout to final fields: the address copy view, the
 * code image and its container, the header avatar and name, the network error view and its
 * container, and the warning texts and icon. inflate builds the tree, and bind looks up seventeen
 * required children in a fixed order before the constructor stores them. A missing child aborts
 * bind with an exception that names its id.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

import com.jalberio.im.component.beepay.view.CusBpCopyAddress;
import com.jalberio.im.component.beepay.view.CusNetworkError;

import de.hdodenhof.circleimageview.CircleImageView;

public final class BpDepositBinding implements ViewBinding {
    /**
     * bind casts the supplied view to LinearLayout, so the layout's root must be a LinearLayout.
     */
    @NonNull
    public final LinearLayout root;

    /**
     * Looked up by the id address_container, so the field name and the id differ.
     */
    @NonNull
    public final CusBpCopyAddress address;

    @NonNull
    public final FrameLayout back;

    @NonNull
    public final ImageView bgLong;

    @NonNull
    public final View boneBode;

    @NonNull
    public final ImageView code;

    @NonNull
    public final FrameLayout codeContainer;

    @NonNull
    public final ConstraintLayout depositContainer;

    /**
     * CircleImageView from the de.hdodenhof library is an ImageView that draws its content clipped
     * to a circle.
     */
    @NonNull
    public final CircleImageView header;

    @NonNull
    public final TextView name;

    /**
     * Distinct from networkContainer, which is a ConstraintLayout with its own id. bind requires
     * both to be present.
     */
    @NonNull
    public final CusNetworkError network;

    @NonNull
    public final ConstraintLayout networkContainer;

    @NonNull
    public final FrameLayout setting;

    @NonNull
    public final View statusHolder;

    @NonNull
    public final TextView title;

    @NonNull
    public final TextView warningDesc;

    @NonNull
    public final TextView warningDesc2;

    @NonNull
    public final ImageView warningIcon;

    /**
     * Assigns the eighteen arguments to fields of the same names. bind passes them by position, so
     * reordering parameters here means reordering the call in bind too. Otherwise views of the
     * same type, such as the several TextViews, would swap without any compile error.
     */
    public BpDepositBinding(@NonNull LinearLayout root, @NonNull CusBpCopyAddress address,
            @NonNull FrameLayout back, @NonNull ImageView bgLong, @NonNull View boneBode,
            @NonNull ImageView code, @NonNull FrameLayout codeContainer,
            @NonNull ConstraintLayout depositContainer, @NonNull CircleImageView header,
            @NonNull TextView name, @NonNull CusNetworkError network,
            @NonNull ConstraintLayout networkContainer, @NonNull FrameLayout setting,
            @NonNull View statusHolder, @NonNull TextView title, @NonNull TextView warningDesc,
            @NonNull TextView warningDesc2, @NonNull ImageView warningIcon) {
        this.root = root;
        this.address = address;
        this.back = back;
        this.bgLong = bgLong;
        this.boneBode = boneBode;
        this.code = code;
        this.codeContainer = codeContainer;
        this.depositContainer = depositContainer;
        this.header = header;
        this.name = name;
        this.network = network;
        this.networkContainer = networkContainer;
        this.setting = setting;
        this.statusHolder = statusHolder;
        this.title = title;
        this.warningDesc = warningDesc;
        this.warningDesc2 = warningDesc2;
        this.warningIcon = warningIcon;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    /**
     * Convenience overload with no parent, so the root gets no parent-derived layout params.
     */
    @NonNull
    public static BpDepositBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BpDepositBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent is used only for layout params. Attaching happens below so that bind receives the
        // inflated layout root rather than the parent the inflater would return when attaching.
        View root = inflater.inflate(LayoutRes2.activity_bp_deposit, parent, false);
        // With attachToParent true, parent must be non-null, otherwise addView throws
        // NullPointerException before bind runs.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BpDepositBinding bind(@NonNull View rootView) {
        // Required children are looked up in order; the first missing one breaks out with its id.
        int id;
        // Each break leaves this labelled block with id set to the lookup that failed. Control
        // falls through to the return only after all seventeen lookups succeed.
        missingId: {
            id = ResourceIds.address_container;
            CusBpCopyAddress address = ViewBindings.findChildViewById(rootView, id);
            if (address == null) {
                break missingId;
            }

            id = ResourceIds.back;
            FrameLayout back = ViewBindings.findChildViewById(rootView, id);
            if (back == null) {
                break missingId;
            }

            id = ResourceIds.bg_long;
            ImageView bgLong = ViewBindings.findChildViewById(rootView, id);
            if (bgLong == null) {
                break missingId;
            }

            // boneBode is typed as a plain View, so any view type with this id satisfies the
            // lookup.
            id = ResourceIds.bone_bode;
            View boneBode = ViewBindings.findChildViewById(rootView, id);
            if (boneBode == null) {
                break missingId;
            }

            id = ResourceIds.code;
            ImageView code = ViewBindings.findChildViewById(rootView, id);
            if (code == null) {
                break missingId;
            }

            id = ResourceIds.code_container;
            FrameLayout codeContainer = ViewBindings.findChildViewById(rootView, id);
            if (codeContainer == null) {
                break missingId;
            }

            id = ResourceIds.deposit_container;
            ConstraintLayout depositContainer = ViewBindings.findChildViewById(rootView, id);
            if (depositContainer == null) {
                break missingId;
            }

            id = ResourceIds.header;
            CircleImageView header = ViewBindings.findChildViewById(rootView, id);
            if (header == null) {
                break missingId;
            }

            id = ResourceIds.name;
            TextView name = ViewBindings.findChildViewById(rootView, id);
            if (name == null) {
                break missingId;
            }

            id = ResourceIds.network;
            CusNetworkError network = ViewBindings.findChildViewById(rootView, id);
            if (network == null) {
                break missingId;
            }

            id = ResourceIds.network_container;
            ConstraintLayout networkContainer = ViewBindings.findChildViewById(rootView, id);
            if (networkContainer == null) {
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

            id = ResourceIds.warning_desc_2;
            TextView warningDesc2 = ViewBindings.findChildViewById(rootView, id);
            if (warningDesc2 == null) {
                break missingId;
            }

            id = ResourceIds.warning_icon;
            ImageView warningIcon = ViewBindings.findChildViewById(rootView, id);
            if (warningIcon == null) {
                break missingId;
            }

            // Argument order must match the constructor's parameter list. The cast throws
            // ClassCastException if rootView is not a LinearLayout.
            return new BpDepositBinding((LinearLayout) rootView, address, back, bgLong, boneBode,
                    code, codeContainer, depositContainer, header, name, network, networkContainer,
                    setting, statusHolder, title, warningDesc, warningDesc2, warningIcon);
        }
        // For example, if warning_icon is absent, every earlier lookup has already succeeded and
        // the message ends with the resource name of warning_icon.
        String missingId = rootView.getResources().getResourceName(id);
        // No partly filled binding is returned: callers get either every view or this exception.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
