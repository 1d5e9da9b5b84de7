/*
 * Binds a layout with a ConstraintLayout root holding two RecyclerViews, listAll and
 * listDownloaded, a prompt text, a title text and a FrameLayout back control. bind looks each
 * child up by id in that order and throws a NullPointerException naming the first missing one. It
 * builds a holder in which container is the same view as root. inflate creates the layout
 * detached, adds it to the parent only when asked, and always binds the new root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

public final class TranslateMgrFragmentBinding implements ViewBinding {

    public final ConstraintLayout root;

    public final RecyclerView listAll;
    public final RecyclerView listDownloaded;
    public final TextView prompt;
    public final FrameLayout titleBack;
    public final TextView topTitle;

    /**
     * Aliases root, since bind passes the cast root view for this argument too.
     */
    public final ConstraintLayout container;

    public TranslateMgrFragmentBinding(ConstraintLayout root, RecyclerView listAll,
            RecyclerView listDownloaded, TextView prompt, FrameLayout titleBack,
            TextView topTitle, ConstraintLayout container) {
        this.root = root;
        this.listAll = listAll;
        this.listDownloaded = listDownloaded;
        this.prompt = prompt;
        this.titleBack = titleBack;
        this.topTitle = topTitle;

        this.container = container;
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }

    public static TranslateMgrFragmentBinding bind(View rootView) {
        int id;
        // A break leaves id at the failed lookup; if only top_title is missing, the four earlier
        // lookups succeed and the message names top_title.
        missingId: {
            id = ResourceIds.list_all;
            RecyclerView listAll = ViewBindings.findChildViewById(rootView, id);
            if (listAll == null) {
                break missingId;
            }

            id = ResourceIds.list_downloaded;
            RecyclerView listDownloaded = ViewBindings.findChildViewById(rootView, id);
            if (listDownloaded == null) {
                break missingId;
            }

            id = ResourceIds.prompt;
            TextView prompt = ViewBindings.findChildViewById(rootView, id);
            if (prompt == null) {
                break missingId;
            }

            id = ResourceIds.title_back;
            FrameLayout titleBack = ViewBindings.findChildViewById(rootView, id);
            if (titleBack == null) {
                break missingId;
            }

            // top_title is searched for only among this root's descendants, so a view with the
            // same id elsewhere in the window is not matched.
            id = ResourceIds.top_title;
            TextView topTitle = ViewBindings.findChildViewById(rootView, id);
            if (topTitle == null) {
                break missingId;
            }

            ConstraintLayout root = (ConstraintLayout) rootView;

            // The constructor receives the same cast root twice, once as root and once as
            // container.
            return new TranslateMgrFragmentBinding(root, listAll, listDownloaded, prompt, titleBack,
                topTitle, root);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    /**
     * With a null parent, attachToParent false keeps addView from being called on null.
     */
    public static TranslateMgrFragmentBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static TranslateMgrFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(LayoutRes2.fragment_translate_mgr, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
