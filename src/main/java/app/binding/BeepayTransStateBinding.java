/*
 * Binds the views of a layout that is inflated straight into a caller's parent, so the parent
 * itself becomes the binding's root. inflate adds the layout's children to the parent and passes
 * the parent to bind. bind looks up six child views by resource id in a fixed order. It either
 * builds a holder of them or throws on the first one it cannot find.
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

public final class BeepayTransStateBinding implements ViewBinding {

    /**
     * Holds whatever view was passed to bind; through inflate that is the caller's parent, not a
     * view created by this layout.
     */
    public final View root;
    public final TextView amount;
    public final TextView cate;
    public final LinearLayout loadingContainer;
    public final View nameBone;
    public final TextView state;
    public final TextView targetName;

    public BeepayTransStateBinding(View root, TextView amount, TextView cate,
            LinearLayout loadingContainer, View nameBone, TextView state, TextView targetName) {
        this.root = root;
        this.amount = amount;
        this.cate = cate;
        this.loadingContainer = loadingContainer;
        this.nameBone = nameBone;
        this.state = state;
        this.targetName = targetName;
    }

    @Override
    public View getRoot() {
        return root;
    }

    public static BeepayTransStateBinding bind(View rootView) {
        int id;
        // A failed lookup breaks out of this labeled block with id still holding that view's
        // resource id, so the exception below names the first missing view; if amount exists but
        // cate does not, id is ResourceIds.cate when the throw runs.
        missingId: {
            id = ResourceIds.amount;
            TextView amount = ViewBindings.findChildViewById(rootView, id);
            if (amount == null) {
                break missingId;
            }

            id = ResourceIds.cate;
            TextView cate = ViewBindings.findChildViewById(rootView, id);
            if (cate == null) {
                break missingId;
            }

            id = ResourceIds.loading_container;
            LinearLayout loadingContainer = ViewBindings.findChildViewById(rootView, id);
            if (loadingContainer == null) {
                break missingId;
            }

            id = ResourceIds.name_bone;
            View nameBone = ViewBindings.findChildViewById(rootView, id);
            if (nameBone == null) {
                break missingId;
            }

            id = ResourceIds.state;
            TextView state = ViewBindings.findChildViewById(rootView, id);
            if (state == null) {
                break missingId;
            }

            id = ResourceIds.target_name;
            TextView targetName = ViewBindings.findChildViewById(rootView, id);
            if (targetName == null) {
                break missingId;
            }

            return new BeepayTransStateBinding(rootView, amount, cate, loadingContainer, nameBone,
                state, targetName);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public static BeepayTransStateBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // The two-argument inflate attaches the layout's views to parent because parent is
        // non-null here, so bind has to search parent instead of a returned root.
        inflater.inflate(LayoutRes2.cus_beepay_trans_state_view, parent);
        return bind(parent);
    }
}
