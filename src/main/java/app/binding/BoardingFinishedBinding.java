/*
 * Gives typed access to the start button and title of one layout, so callers read fields instead
 * of searching the view tree. inflate builds the tree from the layout resource and passes its root
 * to bind. bind can also be used alone on a tree inflated elsewhere. Either way, it returns a
 * binding only when both children are present.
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

import com.jalberio.im.component.commonui.CommonButton;

public final class BoardingFinishedBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final CommonButton start;

    @NonNull
    public final TextView title;

    public BoardingFinishedBinding(@NonNull ConstraintLayout rootView,
            @NonNull CommonButton start, @NonNull TextView title) {
        this.rootView = rootView;
        this.start = start;
        this.title = title;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static BoardingFinishedBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating against parent without attaching lets parent supply layout params for the
        // root, and the root is added by hand afterwards. If attachToParent is true and parent is
        // null, addView throws NullPointerException.
        @NonNull View root = inflater.inflate(LayoutRes2.fragment_boarding_finished, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static BoardingFinishedBinding bind(@NonNull View rootView) {
        // Each missing view breaks out of the block to report its id.
        int id;
        missingId: {
            id = ResourceIds.start;
            // The lookup searches the views below rootView, not rootView itself. A view with this
            // id but of another type fails with ClassCastException at this assignment instead of
            // being reported as missing.
            CommonButton start = ViewBindings.findChildViewById(rootView, id);
            if (start == null) {
                break missingId;
            }

            id = ResourceIds.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            return new BoardingFinishedBinding((ConstraintLayout) rootView, start, title);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
