/*
 * Holds typed references to a message item made of an avatar image, a button label, a quote-start
 * view, a description, a link text view of a custom class and two name labels, all under a
 * LinearLayout root. inflate builds the item without attaching it, optionally adds it to the
 * parent, and passes the new root to bind. bind finds the seven views by id in a fixed order,
 * throws on the first missing one with its resource name, and then casts the root to LinearLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

import com.jalberio.im.component.commonui.textview.link.LinkTextView;

public final class UnivLinkShareBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final ImageView avatar;

    @NonNull
    public final TextView shareViewButton;

    @NonNull
    public final View quoteStart;

    @NonNull
    public final TextView actionDescDetail;

    @NonNull
    public final LinkTextView linkShareLink;

    @NonNull
    public final TextView linkShareName;

    @NonNull
    public final TextView linkShareSubName;

    /**
     * Field names are shorter than the resource ids they come from (avatar is found with
     * iv_msg_univ_link_share_avatar). Only the argument order in bind ties each id to its
     * parameter, so keep both in step.
     */
    public UnivLinkShareBinding(@NonNull LinearLayout rootView, @NonNull ImageView avatar,
            @NonNull TextView shareViewButton, @NonNull View quoteStart,
            @NonNull TextView actionDescDetail, @NonNull LinkTextView linkShareLink,
            @NonNull TextView linkShareName, @NonNull TextView linkShareSubName) {
        this.rootView = rootView;
        this.avatar = avatar;
        this.shareViewButton = shareViewButton;
        this.quoteStart = quoteStart;
        this.actionDescDetail = actionDescDetail;
        this.linkShareLink = linkShareLink;
        this.linkShareName = linkShareName;
        this.linkShareSubName = linkShareSubName;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static UnivLinkShareBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so parent only supplies layout parameters. attachToParent true
        // requires a non-null parent, since addView is then called on it.
        final View root = inflater.inflate(LayoutRes2.cus_view_msg_item_univ_link_share, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static UnivLinkShareBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first view that is missing.
        int id;
        missingId: {
            // Lookup order is avatar, button, quote line, description, link, name, sub-name. For
            // example, with both the link and the name views missing, the message names
            // tv_msg_univ_link_share_link.
            id = ResourceIds.iv_msg_univ_link_share_avatar;
            ImageView avatar = ViewBindings.findChildViewById(rootView, id);
            if (avatar == null) {
                break missingId;
            }

            id = ResourceIds.iv_msg_univ_link_share_view_button;
            TextView shareViewButton = ViewBindings.findChildViewById(rootView, id);
            if (shareViewButton == null) {
                break missingId;
            }

            id = ResourceIds.line_quote_start;
            View quoteStart = ViewBindings.findChildViewById(rootView, id);
            if (quoteStart == null) {
                break missingId;
            }

            id = ResourceIds.tv_msg_item_univ_action_desc_detail;
            TextView actionDescDetail = ViewBindings.findChildViewById(rootView, id);
            if (actionDescDetail == null) {
                break missingId;
            }

            id = ResourceIds.tv_msg_univ_link_share_link;
            // The custom link view type is enforced by this assignment, so a plain view with this
            // id throws ClassCastException here rather than being reported as missing.
            LinkTextView linkShareLink = ViewBindings.findChildViewById(rootView, id);
            if (linkShareLink == null) {
                break missingId;
            }

            id = ResourceIds.tv_msg_univ_link_share_name;
            TextView linkShareName = ViewBindings.findChildViewById(rootView, id);
            if (linkShareName == null) {
                break missingId;
            }

            id = ResourceIds.tv_msg_univ_link_share_sub_name;
            TextView linkShareSubName = ViewBindings.findChildViewById(rootView, id);
            if (linkShareSubName == null) {
                break missingId;
            }

            // The LinearLayout cast runs only after all seven lookups succeed.
            return new UnivLinkShareBinding((LinearLayout) rootView, avatar, shareViewButton, quoteStart,
                    actionDescDetail, linkShareLink, linkShareName, linkShareSubName);
        }
        // getResourceName yields the full resource name for the message, or throws
        // Resources.NotFoundException if the id is unknown.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
