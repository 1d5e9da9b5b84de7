/*
 * Binds a layout whose root is a FrameLayout holding two TextViews, desc and ok. Both inflate
 * overloads lead to bind, which finds each child once. It throws NullPointerException naming the
 * first missing id, or otherwise returns a binding holding the root and both views.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

public final class WifiDialogBinding implements ViewBinding {
    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final TextView desc;

    @NonNull
    public final TextView ok;

    public WifiDialogBinding(@NonNull FrameLayout rootView, @NonNull TextView desc,
            @NonNull TextView ok) {
        this.rootView = rootView;
        this.desc = desc;
        this.ok = ok;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root is detached and gets no parent layout params. The
     * caller is left to attach getRoot().
     */
    public static WifiDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static WifiDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating against parent without attaching lets parent supply layout params. If
        // attachToParent is true and parent is null, addView throws NullPointerException.
        @NonNull View root = inflater.inflate(LayoutRes2.dialog_wifi, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static WifiDialogBinding bind(@NonNull View rootView) {
        // Each missing view breaks out of the block to report its id.
        int id;
        missingId: {
            id = ResourceIds.desc;
            // Lookups search below rootView, not rootView itself. If both desc and ok are missing,
            // desc is the one reported.
            TextView desc = ViewBindings.findChildViewById(rootView, id);
            if (desc == null) {
                break missingId;
            }

            id = ResourceIds.ok;
            TextView ok = ViewBindings.findChildViewById(rootView, id);
            if (ok == null) {
                break missingId;
            }

            // The FrameLayout cast runs only after both children are found. A wrong root type
            // throws ClassCastException here.
            return new WifiDialogBinding((FrameLayout) rootView, desc, ok);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
