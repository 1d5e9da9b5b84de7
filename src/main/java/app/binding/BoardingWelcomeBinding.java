/*
 * Binds a layout whose root is a ConstraintLayout holding two TextViews, start and title, into one
 * object. Both inflate overloads end in bind, which searches the inflated tree once and keeps the
 * root and both children in final fields.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

public final class BoardingWelcomeBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final TextView start;

    @NonNull
    public final TextView title;

    public BoardingWelcomeBinding(@NonNull ConstraintLayout rootView, @NonNull TextView start,
            @NonNull TextView title) {
        this.rootView = rootView;
        this.start = start;
        this.title = title;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * With no parent, the root is inflated detached and without a parent's layout params, so the
     * caller has to add getRoot() to a container itself.
     */
    public static BoardingWelcomeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static BoardingWelcomeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        @NonNull View root = inflater.inflate(LayoutRes2.activity_boarding_welcome, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static BoardingWelcomeBinding bind(@NonNull View rootView) {
        // Each missing view breaks out of the block to report its id.
        int id;
        missingId: {
            // Lookups skip rootView itself and stop at the first missing id. If both start and
            // title are absent, only start is reported.
            id = ResourceIds.start;
            TextView start = ViewBindings.findChildViewById(rootView, id);
            if (start == null) {
                break missingId;
            }

            id = ResourceIds.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // The root cast runs only after both children are found. A root that is not a
            // ConstraintLayout throws ClassCastException here, not the missing-view exception.
            return new BoardingWelcomeBinding((ConstraintLayout) rootView, start, title);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
