/*
 * Binds the dialog_report layout: a LinearLayout root with five TextViews found under the ids
 * humi, porn, spam, tv_dialog_cancel and violence. The inflate overloads inflate the layout and
 * pass its root to bind. bind checks the ids in that order and builds the binding only if all five
 * are present. The first absent id is reported by resource name in a NullPointerException.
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

public final class ReportDialogBinding implements ViewBinding {
    public final LinearLayout rootView;
    public final TextView humi;
    public final TextView porn;
    public final TextView spam;
    public final TextView tvDialogCancel;
    public final TextView violence;

    public ReportDialogBinding(LinearLayout rootView, TextView humi, TextView porn, TextView spam, TextView tvDialogCancel, TextView violence) {
        this.rootView = rootView;
        this.humi = humi;
        this.porn = porn;
        this.spam = spam;
        this.tvDialogCancel = tvDialogCancel;
        this.violence = violence;
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    /**
     * Creates the root detached and without container layout params; the caller must place
     * getRoot() into a window or view tree.
     */
    public static ReportDialogBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, (ViewGroup)null, false);
    }

    /**
     * Inflates unattached and then calls addView only on request, so the result always wraps the
     * inflated root. parent must be non-null when attachToParent is true.
     */
    public static ReportDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutRes2.dialog_report, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    /**
     * id is updated before each lookup, so when a check fails the message names the view that is
     * missing, not the last one that was found.
     */
    public static ReportDialogBinding bind(View rootView) {
        int id = ResourceIds.humi;
        TextView humi = (TextView)ViewBindings.findChildViewById(rootView, id);
        if (humi != null) {
            id = ResourceIds.porn;
            TextView porn = (TextView)ViewBindings.findChildViewById(rootView, id);
            if (porn != null) {
                id = ResourceIds.spam;
                TextView spam = (TextView)ViewBindings.findChildViewById(rootView, id);
                if (spam != null) {
                    id = ResourceIds.tv_dialog_cancel;
                    TextView tvDialogCancel = (TextView)ViewBindings.findChildViewById(rootView, id);
                    if (tvDialogCancel != null) {
                        id = ResourceIds.violence;
                        TextView violence = (TextView)ViewBindings.findChildViewById(rootView, id);
                        if (violence != null) {
                            // The root must be a LinearLayout; another root class throws
                            // ClassCastException after all five lookups have passed.
                            return new ReportDialogBinding((LinearLayout)rootView, humi, porn, spam, tvDialogCancel, violence);
                        }
                    }
                }
            }
        }

        String message = "Missing required view with ID: ";
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException(message.concat(missingId));
    }
}
