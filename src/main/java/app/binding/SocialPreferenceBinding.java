/*
 * Binds a layout rooted in a LinearLayout with seventeen required children: four ToggleButtons,
 * five ConstraintLayouts, three TextViews, two plain Views, two FrameLayouts and one
 * ScrollViewIntercepted. inflate builds the tree and passes the root to bind. bind looks up every
 * child by id in field order and builds the binding only when all are found. Otherwise it throws
 * NullPointerException naming the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

import com.jalberio.im.component.commonui.ToggleButton;

import wm.widget.ScrollViewIntercepted;

public final class SocialPreferenceBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final FrameLayout back;

    @NonNull
    public final ToggleButton enable;

    @NonNull
    public final ConstraintLayout enableContainer;

    @NonNull
    public final TextView enableDesc;

    @NonNull
    public final TextView groupDesc;

    /**
     * Typed as plain View, so any view class under group_divider is accepted.
     */
    @NonNull
    public final View groupDivider;

    @NonNull
    public final ToggleButton groupPublic;

    @NonNull
    public final ConstraintLayout groupToggleContainer;

    @NonNull
    public final ConstraintLayout idContainer;

    @NonNull
    public final ToggleButton idPublic;

    @NonNull
    public final ConstraintLayout idToggleContainer;

    @NonNull
    public final ScrollViewIntercepted scrollBounce;

    @NonNull
    public final TextView spaceDesc;

    @NonNull
    public final View spaceDivider;

    @NonNull
    public final ToggleButton spacePublic;

    @NonNull
    public final ConstraintLayout spaceToggleContainer;

    @NonNull
    public final FrameLayout statusHolder;

    /**
     * Arguments are positional. The four ToggleButtons and five ConstraintLayouts share types, so
     * the call in bind must keep this exact order or views end up in the wrong fields without a
     * compile error.
     */
    public SocialPreferenceBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout back,
            @NonNull ToggleButton enable, @NonNull ConstraintLayout enableContainer,
            @NonNull TextView enableDesc, @NonNull TextView groupDesc, @NonNull View groupDivider,
            @NonNull ToggleButton groupPublic, @NonNull ConstraintLayout groupToggleContainer,
            @NonNull ConstraintLayout idContainer, @NonNull ToggleButton idPublic,
            @NonNull ConstraintLayout idToggleContainer, @NonNull ScrollViewIntercepted scrollBounce,
            @NonNull TextView spaceDesc, @NonNull View spaceDivider,
            @NonNull ToggleButton spacePublic, @NonNull ConstraintLayout spaceToggleContainer,
            @NonNull FrameLayout statusHolder) {
        this.rootView = rootView;
        this.back = back;
        this.enable = enable;
        this.enableContainer = enableContainer;
        this.enableDesc = enableDesc;
        this.groupDesc = groupDesc;
        this.groupDivider = groupDivider;
        this.groupPublic = groupPublic;
        this.groupToggleContainer = groupToggleContainer;
        this.idContainer = idContainer;
        this.idPublic = idPublic;
        this.idToggleContainer = idToggleContainer;
        this.scrollBounce = scrollBounce;
        this.spaceDesc = spaceDesc;
        this.spaceDivider = spaceDivider;
        this.spacePublic = spacePublic;
        this.spaceToggleContainer = spaceToggleContainer;
        this.statusHolder = statusHolder;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root is detached and gets no parent layout params until the
     * caller adds it somewhere.
     */
    public static SocialPreferenceBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static SocialPreferenceBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating against parent without attaching lets parent supply layout params for the
        // root. If attachToParent is true and parent is null, addView throws NullPointerException.
        @NonNull View root = inflater.inflate(LayoutRes2.activity_social_preference, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * A root that is not a ViewGroup has no children to search, so the first lookup fails and back
     * is reported. A ViewGroup root that is not a LinearLayout fails only at the final cast.
     */
    public static SocialPreferenceBinding bind(@NonNull View rootView) {
        // Each missing view breaks out of the block to report its id.
        int id;
        missingId: {
            id = ResourceIds.back;
            FrameLayout back = ViewBindings.findChildViewById(rootView, id);
            if (back == null) {
                break missingId;
            }

            id = ResourceIds.enable;
            // The found view is cast to ToggleButton at this assignment. A view of another type
            // under enable throws ClassCastException rather than counting as missing.
            ToggleButton enable = ViewBindings.findChildViewById(rootView, id);
            if (enable == null) {
                break missingId;
            }

            id = ResourceIds.enable_container;
            ConstraintLayout enableContainer = ViewBindings.findChildViewById(rootView, id);
            if (enableContainer == null) {
                break missingId;
            }

            id = ResourceIds.enable_desc;
            TextView enableDesc = ViewBindings.findChildViewById(rootView, id);
            if (enableDesc == null) {
                break missingId;
            }

            id = ResourceIds.group_desc;
            TextView groupDesc = ViewBindings.findChildViewById(rootView, id);
            if (groupDesc == null) {
                break missingId;
            }

            id = ResourceIds.group_divider;
            // Assigning to View needs no narrowing, so this lookup fails only when the id is
            // absent, never on type.
            View groupDivider = ViewBindings.findChildViewById(rootView, id);
            if (groupDivider == null) {
                break missingId;
            }

            id = ResourceIds.group_public;
            ToggleButton groupPublic = ViewBindings.findChildViewById(rootView, id);
            if (groupPublic == null) {
                break missingId;
            }

            id = ResourceIds.group_toggle_container;
            ConstraintLayout groupToggleContainer = ViewBindings.findChildViewById(rootView, id);
            if (groupToggleContainer == null) {
                break missingId;
            }

            // idContainer and idToggleContainer are separate ids, and both must be present.
            // Searches cover whole child subtrees, so nesting one inside the other does not hide
            // either.
            id = ResourceIds.id_container;
            ConstraintLayout idContainer = ViewBindings.findChildViewById(rootView, id);
            if (idContainer == null) {
                break missingId;
            }

            id = ResourceIds.id_public;
            ToggleButton idPublic = ViewBindings.findChildViewById(rootView, id);
            if (idPublic == null) {
                break missingId;
            }

            id = ResourceIds.id_toggle_container;
            ConstraintLayout idToggleContainer = ViewBindings.findChildViewById(rootView, id);
            if (idToggleContainer == null) {
                break missingId;
            }

            id = ResourceIds.scroll_bounce;
            ScrollViewIntercepted scrollBounce = ViewBindings.findChildViewById(rootView, id);
            if (scrollBounce == null) {
                break missingId;
            }

            id = ResourceIds.space_desc;
            TextView spaceDesc = ViewBindings.findChildViewById(rootView, id);
            if (spaceDesc == null) {
                break missingId;
            }

            id = ResourceIds.space_divider;
            View spaceDivider = ViewBindings.findChildViewById(rootView, id);
            if (spaceDivider == null) {
                break missingId;
            }

            id = ResourceIds.space_public;
            ToggleButton spacePublic = ViewBindings.findChildViewById(rootView, id);
            if (spacePublic == null) {
                break missingId;
            }

            id = ResourceIds.space_toggle_container;
            ConstraintLayout spaceToggleContainer = ViewBindings.findChildViewById(rootView, id);
            if (spaceToggleContainer == null) {
                break missingId;
            }

            id = ResourceIds.status_holder;
            FrameLayout statusHolder = ViewBindings.findChildViewById(rootView, id);
            if (statusHolder == null) {
                break missingId;
            }

            // The LinearLayout cast comes only after all seventeen children are found.
            return new SocialPreferenceBinding((LinearLayout) rootView, back, enable,
                    enableContainer, enableDesc, groupDesc, groupDivider, groupPublic,
                    groupToggleContainer, idContainer, idPublic, idToggleContainer, scrollBounce,
                    spaceDesc, spaceDivider, spacePublic, spaceToggleContainer, statusHolder);
        }
        // If, for example, only space_public is missing, the lookups for back through
        // space_divider succeed. Then id holds space_public's id, and that name appears in the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
