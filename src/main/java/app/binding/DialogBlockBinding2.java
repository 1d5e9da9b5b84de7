/*
 * Binds a dialog layout with a LinearLayout root and three text views: a title, a confirm and a
 * cancel. inflate builds the layout detached, optionally adds it to a parent, and passes the root
 * to bind, which throws on the first child it cannot find by id.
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

public final class DialogBlockBinding2 implements ViewBinding {

    public final LinearLayout root;

    /**
     * Bound from ResourceIds.confirm; like the other two text fields it is final and non-null once
     * bind returns.
     */
    public final TextView confirm;
    public final TextView title;
    public final TextView tvDialogCancel;

    public DialogBlockBinding2(LinearLayout root, TextView confirm, TextView title,
            TextView tvDialogCancel) {
        this.root = root;
        this.confirm = confirm;
        this.title = title;
        this.tvDialogCancel = tvDialogCancel;
    }

    @Override
    public LinearLayout getRoot() {
        return root;
    }

    /**
     * The lookup order confirm, title, tv_dialog_cancel also decides which id the exception names
     * when several views are absent.
     */
    public static DialogBlockBinding2 bind(View rootView) {
        int id;
        missingId: {
            id = ResourceIds.confirm;
            TextView confirm = ViewBindings.findChildViewById(rootView, id);
            if (confirm == null) {
                break missingId;
            }

            id = ResourceIds.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = ResourceIds.tv_dialog_cancel;
            TextView tvDialogCancel = ViewBindings.findChildViewById(rootView, id);
            if (tvDialogCancel == null) {
                break missingId;
            }

            LinearLayout root = (LinearLayout) rootView;

            return new DialogBlockBinding2(root, confirm, title, tvDialogCancel);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    /**
     * Same as inflate(inflater, null, false): the root gets no parent layout params and is not
     * attached.
     */
    public static DialogBlockBinding2 inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static DialogBlockBinding2 inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(LayoutRes2.dialog_block_new, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
