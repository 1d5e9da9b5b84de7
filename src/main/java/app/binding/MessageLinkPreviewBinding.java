/*
 * Binds the cus_view_message_link_preview layout's domain and title TextViews, its
 * MessageImageView icon and its link ImageView. inflate puts the layout's views straight into the
 * given parent and binds that parent itself, so getRoot returns the parent. bind throws if any of
 * the four children is missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

import com.jalberio.im.component.message.view.MessageImageView;

public final class MessageLinkPreviewBinding implements ViewBinding {
    /**
     * Typed as View rather than a layout class, because it is whatever parent the layout was
     * inflated into. bind does no cast.
     */
    @NonNull
    public final View rootView;

    @NonNull
    public final TextView domain;

    @NonNull
    public final MessageImageView icon;

    @NonNull
    public final ImageView iconLink;

    @NonNull
    public final TextView title;

    public MessageLinkPreviewBinding(@NonNull View rootView, @NonNull TextView domain,
            @NonNull MessageImageView icon, @NonNull ImageView iconLink, @NonNull TextView title) {
        this.rootView = rootView;
        this.domain = domain;
        this.icon = icon;
        this.iconLink = iconLink;
        this.title = title;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    /**
     * parent is mandatory because the layout is attached to it during inflation. There is no
     * detached variant.
     */
    @NonNull
    public static MessageLinkPreviewBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        // Explicit check so a null parent fails with the message "parent" before any inflation
        // happens.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // The two-argument inflate attaches the new views to parent, and its return value is
        // ignored. Binding parent then finds the new children beneath it.
        inflater.inflate(LayoutRes2.cus_view_message_link_preview, parent);
        return bind(parent);
    }

    @NonNull
    public static MessageLinkPreviewBinding bind(@NonNull View rootView) {
        // Required children are looked up in order; the first missing one breaks out with its id.
        int id;
        missingId: {
            id = ResourceIds.domain;
            TextView domain = ViewBindings.findChildViewById(rootView, id);
            if (domain == null) {
                break missingId;
            }

            id = ResourceIds.icon;
            MessageImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = ResourceIds.icon_link;
            ImageView iconLink = ViewBindings.findChildViewById(rootView, id);
            if (iconLink == null) {
                break missingId;
            }

            id = ResourceIds.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            return new MessageLinkPreviewBinding(rootView, domain, icon, iconLink, title);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
