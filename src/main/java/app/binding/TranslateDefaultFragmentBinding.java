/*
 * Binds a layout with a ConstraintLayout root holding a title, a privacy text, ok and no texts,
 * and a FrameLayout named scroll. inflate builds it detached, optionally adds it to a parent, and
 * binds the root. bind finds five children by id in a fixed order and throws naming the first
 * missing one. Otherwise it returns a holder whose container and root fields are the same object.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

public final class TranslateDefaultFragmentBinding implements ViewBinding {

    public final ConstraintLayout root;

    public final TextView no;
    public final TextView ok;
    public final TextView privacy;
    /**
     * Typed as a FrameLayout although named scroll; bound from ResourceIds.scroll.
     */
    public final FrameLayout scroll;
    public final TextView topTitle;

    /**
     * Set from the same view as root, because bind passes root for both arguments; it is not a
     * separate child lookup.
     */
    public final ConstraintLayout container;

    public TranslateDefaultFragmentBinding(ConstraintLayout root, TextView no, TextView ok,
            TextView privacy, FrameLayout scroll, TextView topTitle, ConstraintLayout container) {
        this.root = root;
        this.no = no;
        this.ok = ok;
        this.privacy = privacy;
        this.scroll = scroll;
        this.topTitle = topTitle;

        this.container = container;
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }

    public static TranslateDefaultFragmentBinding bind(View rootView) {
        int id;
        // With no and ok both missing, the break happens at ResourceIds.no, so the message names
        // no and never ok.
        missingId: {
            id = ResourceIds.no;
            TextView no = ViewBindings.findChildViewById(rootView, id);
            if (no == null) {
                break missingId;
            }

            id = ResourceIds.ok;
            TextView ok = ViewBindings.findChildViewById(rootView, id);
            if (ok == null) {
                break missingId;
            }

            id = ResourceIds.privacy;
            TextView privacy = ViewBindings.findChildViewById(rootView, id);
            if (privacy == null) {
                break missingId;
            }

            id = ResourceIds.scroll;
            FrameLayout scroll = ViewBindings.findChildViewById(rootView, id);
            if (scroll == null) {
                break missingId;
            }

            id = ResourceIds.top_title;
            TextView topTitle = ViewBindings.findChildViewById(rootView, id);
            if (topTitle == null) {
                break missingId;
            }

            // Cast after all five lookups succeed; a root of another type fails here with
            // ClassCastException.
            ConstraintLayout root = (ConstraintLayout) rootView;

            return new TranslateDefaultFragmentBinding(root, no, ok, privacy, scroll, topTitle, root);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public static TranslateDefaultFragmentBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static TranslateDefaultFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Passing parent with attach false lets the inflater size the root from the parent's
        // layout params while leaving the add to the step below, which needs a non-null parent
        // when attachToParent is true.
        View root = inflater.inflate(LayoutRes2.fragment_translate_default, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
