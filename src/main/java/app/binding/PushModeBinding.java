/*
 * Binds one custom push-mode setting view inside a ConstraintLayout root: inflate builds the
 * layout unattached and may add it to the parent, and bind looks up that single child.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

import com.jalberio.im.component.login.web3.view.CusPushModeSettingView;

public final class PushModeBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final CusPushModeSettingView pushModeContainer;

    public PushModeBinding(@NonNull ConstraintLayout rootView,
            @NonNull CusPushModeSettingView pushModeContainer) {
        this.rootView = rootView;
        this.pushModeContainer = pushModeContainer;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PushModeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent true requires a non-null parent, as addView below is called on it
        // directly.
        final View root = inflater.inflate(LayoutRes2.fragment_boarding_push_mode, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PushModeBinding bind(@NonNull View rootView) {
        // With a single lookup there is no labeled block; a missing view throws right here, naming
        // the resource of this id.
        int id = ResourceIds.push_mode_container;
        CusPushModeSettingView pushModeContainer = ViewBindings.findChildViewById(rootView, id);
        if (pushModeContainer == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: "
                    .concat(missingId));
        }

        // The root is cast only after the child is found, so a root that is not a ConstraintLayout
        // fails with ClassCastException, not with the missing-view message.
        return new PushModeBinding((ConstraintLayout) rootView, pushModeContainer);
    }
}
