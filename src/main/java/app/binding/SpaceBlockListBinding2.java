/*
 * Binds the cus_space_block_list layout, exposing its RecyclerView list and its CommonDefaultView
 * listDefault. inflate attaches the layout's views into a required parent and binds that parent as
 * the root. bind throws with the id of whichever of the two children is found missing first.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

import com.jalberio.im.component.commonui.CommonDefaultView;

public final class SpaceBlockListBinding2 implements ViewBinding {
    @NonNull
    public final View rootView;

    @NonNull
    public final RecyclerView list;

    @NonNull
    public final CommonDefaultView listDefault;

    public SpaceBlockListBinding2(@NonNull View rootView, @NonNull RecyclerView list,
                                   @NonNull CommonDefaultView listDefault) {
        this.rootView = rootView;
        this.list = list;
        this.listDefault = listDefault;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    /**
     * Requires a non-null parent. The check below throws NullPointerException("parent") before
     * inflation.
     */
    @NonNull
    public static SpaceBlockListBinding2 inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // Attaches the inflated views to parent, so bind(parent) is used instead of the inflater's
        // result, and parent becomes the binding's root.
        inflater.inflate(LayoutRes2.cus_space_block_list, parent);
        return bind(parent);
    }

    @NonNull
    public static SpaceBlockListBinding2 bind(@NonNull View rootView) {
        // Required children are looked up in order; the first missing one breaks out with its id.
        int id;
        missingId: {
            id = ResourceIds.list;
            RecyclerView list = ViewBindings.findChildViewById(rootView, id);
            if (list == null) {
                break missingId;
            }

            id = ResourceIds.list_default;
            CommonDefaultView listDefault = ViewBindings.findChildViewById(rootView, id);
            if (listDefault == null) {
                break missingId;
            }

            return new SpaceBlockListBinding2(rootView, list, listDefault);
        }
        // If list is missing, listDefault is never looked up, so the message names list_default
        // only when list was found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
