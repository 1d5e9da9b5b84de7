/*
 * Gives typed access to the views of the fragment_boarding_name layout: the name EditText with its
 * count TextView and container, the next LoginButton, and the top icon and texts. inflate builds
 * the tree, and bind resolves the seven required children by id before calling the constructor. If
 * any child is absent, bind throws with the missing id's resource name. Fields are final and set
 * once.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

import com.jalberio.im.component.login.view.LoginButton;

public final class BoardingNameBinding implements ViewBinding {
    /**
     * bind casts rootView to ConstraintLayout, so the layout's root must be of that type.
     */
    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final TextView nameCount;

    @NonNull
    public final EditText nameEdit;

    @NonNull
    public final LoginButton next;

    @NonNull
    public final TextView topDesc;

    @NonNull
    public final ImageView topIcon;

    @NonNull
    public final TextView topText;

    /**
     * Resolved from the id view_activity_set_group_name_edit_container, not from an id matching
     * the field name, so renaming that id in the layout must be matched in bind.
     */
    @NonNull
    public final RelativeLayout nameEditContainer;

    public BoardingNameBinding(@NonNull ConstraintLayout root, @NonNull TextView nameCount,
            @NonNull EditText nameEdit, @NonNull LoginButton next, @NonNull TextView topDesc,
            @NonNull ImageView topIcon, @NonNull TextView topText,
            @NonNull RelativeLayout nameEditContainer) {
        this.root = root;
        this.nameCount = nameCount;
        this.nameEdit = nameEdit;
        this.next = next;
        this.topDesc = topDesc;
        this.topIcon = topIcon;
        this.topText = topText;
        this.nameEditContainer = nameEditContainer;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    /**
     * Callers must pass parent and attachToParent explicitly. parent may be null only when
     * attachToParent is false, since addView is called on it otherwise.
     */
    @NonNull
    public static BoardingNameBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so parent only supplies layout params. The explicit addView below
        // does the attaching, and bind gets the layout root rather than the parent.
        View root = inflater.inflate(LayoutRes2.fragment_boarding_name, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BoardingNameBinding bind(@NonNull View rootView) {
        // Required children are looked up in order; the first missing one breaks out with its id.
        int id;
        missingId: {
            id = ResourceIds.name_count;
            TextView nameCount = ViewBindings.findChildViewById(rootView, id);
            if (nameCount == null) {
                break missingId;
            }

            id = ResourceIds.name_edit;
            EditText nameEdit = ViewBindings.findChildViewById(rootView, id);
            if (nameEdit == null) {
                break missingId;
            }

            id = ResourceIds.next;
            LoginButton next = ViewBindings.findChildViewById(rootView, id);
            if (next == null) {
                break missingId;
            }

            id = ResourceIds.top_desc;
            TextView topDesc = ViewBindings.findChildViewById(rootView, id);
            if (topDesc == null) {
                break missingId;
            }

            id = ResourceIds.top_icon;
            ImageView topIcon = ViewBindings.findChildViewById(rootView, id);
            if (topIcon == null) {
                break missingId;
            }

            id = ResourceIds.top_text;
            TextView topText = ViewBindings.findChildViewById(rootView, id);
            if (topText == null) {
                break missingId;
            }

            // Last lookup. Its id name differs from the field name, and that id name is what the
            // exception message shows if this view is missing.
            id = ResourceIds.view_activity_set_group_name_edit_container;
            RelativeLayout nameEditContainer = ViewBindings.findChildViewById(rootView, id);
            if (nameEditContainer == null) {
                break missingId;
            }

            return new BoardingNameBinding((ConstraintLayout) rootView, nameCount, nameEdit,
                    next, topDesc, topIcon, topText, nameEditContainer);
        }
        // Reached only through a break, with id naming the first missing child in lookup order.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
