/*
 * Binds the check, desc and divider views of the cus_dis_msg_setting_item layout, whose content is
 * inflated straight into a parent that the caller supplies. There is a single inflate, and it
 * requires a parent. That parent becomes the binding's root, and the three lookups run inside it.
 * bind throws a NullPointerException naming the first of the three ids it cannot find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

public final class DisMsgSettingItemBinding implements ViewBinding {
    public final View rootView;
    public final ImageView check;
    public final TextView desc;
    public final View divider;

    public DisMsgSettingItemBinding(View rootView, ImageView check, TextView desc, View divider) {
        this.rootView = rootView;
        this.check = check;
        this.desc = desc;
        this.divider = divider;
    }

    @Override
    public View getRoot() {
        return this.rootView;
    }

    /**
     * LayoutInflater.inflate with a non-null root attaches the inflated views to parent, so no
     * addView is needed. bind then searches parent itself, and the view returned by inflate is not
     * kept.
     */
    public static DisMsgSettingItemBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        if (parent == null) {
            throw new NullPointerException("parent");
        } else {
            inflater.inflate(LayoutRes2.cus_dis_msg_setting_item, parent);
            return bind(parent);
        }
    }

    public static DisMsgSettingItemBinding bind(View rootView) {
        int id = ResourceIds.check;
        ImageView check = (ImageView)ViewBindings.findChildViewById(rootView, id);
        if (check != null) {
            id = ResourceIds.desc;
            TextView desc = (TextView)ViewBindings.findChildViewById(rootView, id);
            if (desc != null) {
                id = ResourceIds.divider;
                View divider = ViewBindings.findChildViewById(rootView, id);
                if (divider != null) {
                    return new DisMsgSettingItemBinding(rootView, check, desc, divider);
                }
            }
        }

        String message = "Missing required view with ID: ";
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException(message.concat(missingId));
    }
}
