/*
 * Binds a layout whose root is a FrameLayout holding one ImageView, icon. The root view itself
 * serves as frame, so rootView and frame always point to the same object.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

public final class RtcToggleButtonBinding implements ViewBinding {
    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final FrameLayout frame;

    @NonNull
    public final ImageView icon;

    public RtcToggleButtonBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout frame,
            @NonNull ImageView icon) {
        this.rootView = rootView;
        this.frame = frame;
        this.icon = icon;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    public static RtcToggleButtonBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating against parent without attaching lets parent supply layout params. If
        // attachToParent is true, parent must be non-null, or addView throws NullPointerException.
        @NonNull View root = inflater.inflate(LayoutRes2.cus_rtc_common_toggle_btn_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static RtcToggleButtonBinding bind(@NonNull View rootView) {
        // Each missing view breaks out of the block to report its id.
        int id;
        missingId: {
            // This cast runs before any id is assigned. A root that is not a FrameLayout therefore
            // fails with ClassCastException rather than a missing-view message.
            FrameLayout frame = (FrameLayout) rootView;

            id = ResourceIds.icon;
            ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            return new RtcToggleButtonBinding(frame, frame, icon);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
