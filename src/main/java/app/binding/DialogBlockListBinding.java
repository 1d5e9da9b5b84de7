/*
 * Binds the dialog_block_list layout, whose LinearLayout root must contain the TextViews found by
 * the ids confirm and tv_dialog_cancel. inflate and bind follow one path: inflate without
 * attaching, add to the parent if asked, then look up each child and throw a NullPointerException
 * naming the first absent id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

public final class DialogBlockListBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final TextView confirm;

    @NonNull
    public final TextView tvDialogCancel;

    public DialogBlockListBinding(@NonNull LinearLayout rootView, @NonNull TextView confirm,
            @NonNull TextView tvDialogCancel) {
        this.rootView = rootView;
        this.confirm = confirm;
        this.tvDialogCancel = tvDialogCancel;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogBlockListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogBlockListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutRes2.dialog_block_list, parent, false);
        // parent must be non-null when attachToParent is true, since addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogBlockListBinding bind(@NonNull View rootView) {
        // Resolves each required child; the first missing one is reported by its resource name.
        int id;
        missingId: {
            id = ResourceIds.confirm;
            TextView confirm = ViewBindings.findChildViewById(rootView, id);
            if (confirm == null) {
                break missingId;
            }

            // Checked after confirm, so if both are absent the message names confirm.
            id = ResourceIds.tv_dialog_cancel;
            TextView tvDialogCancel = ViewBindings.findChildViewById(rootView, id);
            if (tvDialogCancel == null) {
                break missingId;
            }

            // The root must itself be a LinearLayout; any other type throws ClassCastException
            // here.
            return new DialogBlockListBinding((LinearLayout) rootView, confirm, tvDialogCancel);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
