/*
 * Binds the activity_theme_setting layout: a back area, a status holder, and dark, light and
 * system options, each a LinearLayout container with a matching ImageView named ...Checked.
 * inflate builds the tree, and bind resolves the eight required children before calling the
 * constructor. getRoot returns the LinearLayout root. A missing child makes bind throw with that
 * child's resource name.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

public final class ThemeSettingBinding implements ViewBinding {
    @NonNull
    public final LinearLayout root;

    @NonNull
    public final FrameLayout back;

    @NonNull
    public final ImageView darkChecked;

    @NonNull
    public final LinearLayout darkContainer;

    @NonNull
    public final ImageView lightChecked;

    @NonNull
    public final LinearLayout lightContainer;

    /**
     * Typed FrameLayout, so the view with id status_holder in this layout must be a FrameLayout or
     * a subclass. Otherwise the assignment in bind throws ClassCastException.
     */
    @NonNull
    public final FrameLayout statusHolder;

    @NonNull
    public final ImageView systemChecked;

    @NonNull
    public final LinearLayout systemContainer;

    /**
     * The container and checked views have the same types across the three options, so swapped
     * arguments would still compile. Keep this order aligned with the return in bind.
     */
    public ThemeSettingBinding(@NonNull LinearLayout root, @NonNull FrameLayout back,
            @NonNull ImageView darkChecked, @NonNull LinearLayout darkContainer,
            @NonNull ImageView lightChecked, @NonNull LinearLayout lightContainer,
            @NonNull FrameLayout statusHolder, @NonNull ImageView systemChecked,
            @NonNull LinearLayout systemContainer) {
        this.root = root;
        this.back = back;
        this.darkChecked = darkChecked;
        this.darkContainer = darkContainer;
        this.lightChecked = lightChecked;
        this.lightContainer = lightContainer;
        this.statusHolder = statusHolder;
        this.systemChecked = systemChecked;
        this.systemContainer = systemContainer;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    /**
     * Inflates detached, with no parent to supply layout params.
     */
    @NonNull
    public static ThemeSettingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ThemeSettingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToRoot false gives the root parent-derived layout params and
        // leaves attaching to the explicit addView below.
        View root = inflater.inflate(LayoutRes2.activity_theme_setting, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ThemeSettingBinding bind(@NonNull View rootView) {
        // Required children are looked up in order; the first missing one breaks out with its id.
        int id;
        // Ids here mix camelCase (darkChecked, lightContainer) with snake_case (status_holder).
        // Each must match the layout exactly, or the lookup returns null and bind throws.
        missingId: {
            id = ResourceIds.back;
            FrameLayout back = ViewBindings.findChildViewById(rootView, id);
            if (back == null) {
                break missingId;
            }

            id = ResourceIds.darkChecked;
            ImageView darkChecked = ViewBindings.findChildViewById(rootView, id);
            if (darkChecked == null) {
                break missingId;
            }

            id = ResourceIds.darkContainer;
            LinearLayout darkContainer = ViewBindings.findChildViewById(rootView, id);
            if (darkContainer == null) {
                break missingId;
            }

            id = ResourceIds.lightChecked;
            ImageView lightChecked = ViewBindings.findChildViewById(rootView, id);
            if (lightChecked == null) {
                break missingId;
            }

            id = ResourceIds.lightContainer;
            LinearLayout lightContainer = ViewBindings.findChildViewById(rootView, id);
            if (lightContainer == null) {
                break missingId;
            }

            id = ResourceIds.status_holder;
            FrameLayout statusHolder = ViewBindings.findChildViewById(rootView, id);
            if (statusHolder == null) {
                break missingId;
            }

            id = ResourceIds.systemChecked;
            ImageView systemChecked = ViewBindings.findChildViewById(rootView, id);
            if (systemChecked == null) {
                break missingId;
            }

            id = ResourceIds.systemContainer;
            LinearLayout systemContainer = ViewBindings.findChildViewById(rootView, id);
            if (systemContainer == null) {
                break missingId;
            }

            // Reached only after all eight lookups succeed. rootView must be a LinearLayout for
            // the cast.
            return new ThemeSettingBinding((LinearLayout) rootView, back, darkChecked, darkContainer, lightChecked, lightContainer, statusHolder, systemChecked, systemContainer);
        }
        // For example, if lightChecked is absent, then back, darkChecked and darkContainer were
        // already found and the message names lightChecked's resource.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
