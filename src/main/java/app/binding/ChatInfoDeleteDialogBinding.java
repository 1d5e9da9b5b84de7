/*
 * Binds a delete confirmation dialog layout whose root is a LinearLayout holding three text views:
 * a message, a confirm and a cancel. inflate creates the layout unattached, adds it to a parent
 * only on request, and binds the result. bind fails with a NullPointerException naming the first
 * absent view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

public final class ChatInfoDeleteDialogBinding implements ViewBinding {

    public final LinearLayout root;

    public final TextView tvDialogCancel;
    public final TextView tvDialogDeleteConfirm;
    public final TextView tvDialogDeleteText;

    public ChatInfoDeleteDialogBinding(LinearLayout root, TextView tvDialogCancel,
            TextView tvDialogDeleteConfirm, TextView tvDialogDeleteText) {
        this.root = root;
        this.tvDialogCancel = tvDialogCancel;
        this.tvDialogDeleteConfirm = tvDialogDeleteConfirm;
        this.tvDialogDeleteText = tvDialogDeleteText;
    }

    @Override
    public LinearLayout getRoot() {
        return root;
    }

    public static ChatInfoDeleteDialogBinding bind(View rootView) {
        int id;
        // Lookups run in the order cancel, confirm, text; if both confirm and text are missing, id
        // is ResourceIds.tv_dialog_delete_confirm at the break, so only that view is named.
        missingId: {
            id = ResourceIds.tv_dialog_cancel;
            TextView tvDialogCancel = ViewBindings.findChildViewById(rootView, id);
            if (tvDialogCancel == null) {
                break missingId;
            }

            id = ResourceIds.tv_dialog_delete_confirm;
            TextView tvDialogDeleteConfirm = ViewBindings.findChildViewById(rootView, id);
            if (tvDialogDeleteConfirm == null) {
                break missingId;
            }

            id = ResourceIds.tv_dialog_delete_text;
            TextView tvDialogDeleteText = ViewBindings.findChildViewById(rootView, id);
            if (tvDialogDeleteText == null) {
                break missingId;
            }

            // If the layout root is not a LinearLayout, this cast throws ClassCastException, but
            // only after all three children were found.
            LinearLayout root = (LinearLayout) rootView;

            return new ChatInfoDeleteDialogBinding(root, tvDialogCancel, tvDialogDeleteConfirm,
                tvDialogDeleteText);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public static ChatInfoDeleteDialogBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ChatInfoDeleteDialogBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // parent only supplies layout params here; the add happens below and needs a non-null
        // parent when attachToParent is true.
        View root = inflater.inflate(LayoutRes2.dialog_chat_info_delete_confirm, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
