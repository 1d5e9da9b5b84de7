/*
 * Binds a list screen's views: a RecyclerView inside a refresh layout, a second RecyclerView
 * stored as loadingContainer, a network error view with its scroll container, and a default panel
 * with an icon, a text and a refresh button. inflate attaches the layout's views to the given
 * parent and then binds that parent, so the binding's root is the parent. bind checks nine
 * children in a fixed order and throws on the first absent one, naming its resource id. It returns
 * the holder only when all nine are found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

import com.jalberio.im.component.beepay.view.CusNetworkError;
import com.jalberio.im.component.commonui.CommonButton;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public final class BeepayTransactionListBinding implements ViewBinding {

    /**
     * Through inflate this is the caller's parent, the view that was searched, rather than a view
     * from the layout.
     */
    public final View root;
    public final NestedScrollView defaultContainer;
    public final CommonButton defaultRefresh;
    /**
     * Looked up under ResourceIds.iv_cus_common_default_icon, so the field name and the layout id
     * differ and a search for one will not turn up the other.
     */
    public final ImageView defaultIcon;
    public final RecyclerView listActive;
    /**
     * Typed as a RecyclerView despite its name and bound from ResourceIds.loading_container.
     */
    public final RecyclerView loadingContainer;
    public final CusNetworkError network;
    public final NestedScrollView networkContainer;
    public final SmartRefreshLayout swipeActive;
    /**
     * Bound from ResourceIds.tv_cus_common_default_text, the last id checked, so it is reported
     * missing only if all eight earlier views exist.
     */
    public final TextView defaultText;

    public BeepayTransactionListBinding(View root, NestedScrollView defaultContainer,
            CommonButton defaultRefresh, ImageView defaultIcon, RecyclerView listActive,
            RecyclerView loadingContainer, CusNetworkError network,
            NestedScrollView networkContainer, SmartRefreshLayout swipeActive,
            TextView defaultText) {
        this.root = root;
        this.defaultContainer = defaultContainer;
        this.defaultRefresh = defaultRefresh;
        this.defaultIcon = defaultIcon;
        this.listActive = listActive;
        this.loadingContainer = loadingContainer;
        this.network = network;
        this.networkContainer = networkContainer;
        this.swipeActive = swipeActive;
        this.defaultText = defaultText;
    }

    @Override
    public View getRoot() {
        return root;
    }

    /**
     * findChildViewById searches the children of rootView, not rootView itself, and a rootView
     * that is not a ViewGroup yields null for every id; when several views are missing only the
     * first in this order is reported, e.g. with network and swipe_active both absent the message
     * names network.
     */
    public static BeepayTransactionListBinding bind(View rootView) {
        int id;
        missingId: {
            id = ResourceIds.default_container;
            NestedScrollView defaultContainer = ViewBindings.findChildViewById(rootView, id);
            if (defaultContainer == null) {
                break missingId;
            }

            id = ResourceIds.default_refresh;
            CommonButton defaultRefresh = ViewBindings.findChildViewById(rootView, id);
            if (defaultRefresh == null) {
                break missingId;
            }

            id = ResourceIds.iv_cus_common_default_icon;
            ImageView defaultIcon = ViewBindings.findChildViewById(rootView, id);
            if (defaultIcon == null) {
                break missingId;
            }

            id = ResourceIds.list_active;
            RecyclerView listActive = ViewBindings.findChildViewById(rootView, id);
            if (listActive == null) {
                break missingId;
            }

            id = ResourceIds.loading_container;
            RecyclerView loadingContainer = ViewBindings.findChildViewById(rootView, id);
            if (loadingContainer == null) {
                break missingId;
            }

            id = ResourceIds.network;
            CusNetworkError network = ViewBindings.findChildViewById(rootView, id);
            if (network == null) {
                break missingId;
            }

            id = ResourceIds.network_container;
            NestedScrollView networkContainer = ViewBindings.findChildViewById(rootView, id);
            if (networkContainer == null) {
                break missingId;
            }

            id = ResourceIds.swipe_active;
            SmartRefreshLayout swipeActive = ViewBindings.findChildViewById(rootView, id);
            if (swipeActive == null) {
                break missingId;
            }

            id = ResourceIds.tv_cus_common_default_text;
            TextView defaultText = ViewBindings.findChildViewById(rootView, id);
            if (defaultText == null) {
                break missingId;
            }

            return new BeepayTransactionListBinding(rootView, defaultContainer, defaultRefresh,
                defaultIcon, listActive, loadingContainer, network, networkContainer, swipeActive,
                defaultText);
        }
        // Reached only through a break; getResourceName turns the saved id into its resource name
        // for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    /**
     * A null parent gives the views nowhere to attach, so a NullPointerException
     * with the message "parent" is thrown.
     */
    public static BeepayTransactionListBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // Calling inflate twice on the same parent adds a second set of views with the same ids,
        // since the views are attached on every call.
        inflater.inflate(LayoutRes2.cus_beepay_transaction_list, parent);
        return bind(parent);
    }
}
