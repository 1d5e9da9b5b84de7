/*
 * Binds the activity_feed_notifications layout: a ConstraintLayout root holding a RecyclerView, a
 * SmartRefreshLayout, a CommonTitleBarView and a CommonDefaultView. inflate produces the root, and
 * bind resolves the four children by id. bind returns a binding only when every child exists;
 * otherwise it throws a NullPointerException for the first id that is missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

import com.jalberio.im.component.commonui.CommonDefaultView;
import com.jalberio.im.component.commonui.CommonTitleBarView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

/**
 * Every field is final and, when the binding comes from bind or inflate, non-null, because the
 * constructor runs only after all four lookups succeed.
 */
public final class FeedNotificationsBinding implements ViewBinding {
    public final ConstraintLayout rootView;
    public final RecyclerView rvSpaceNotificationsList;
    public final SmartRefreshLayout srlSpaceNotificationsList;
    public final CommonTitleBarView titleBar;
    public final CommonDefaultView viewDefault;

    public FeedNotificationsBinding(ConstraintLayout rootView, RecyclerView rvSpaceNotificationsList, SmartRefreshLayout srlSpaceNotificationsList, CommonTitleBarView titleBar, CommonDefaultView viewDefault) {
        this.rootView = rootView;
        this.rvSpaceNotificationsList = rvSpaceNotificationsList;
        this.srlSpaceNotificationsList = srlSpaceNotificationsList;
        this.titleBar = titleBar;
        this.viewDefault = viewDefault;
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * With no parent, the root is created detached and without container layout params, and the
     * caller must attach getRoot() itself.
     */
    public static FeedNotificationsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, (ViewGroup)null, false);
    }

    /**
     * The layout is inflated unattached and added with addView only when attachToParent is true,
     * so the method always returns a binding around the inflated root. A null parent with
     * attachToParent true fails at addView.
     */
    public static FeedNotificationsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutRes2.activity_feed_notifications, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    /**
     * Checks the ids in the order list, refresh layout, title bar, default view. id is reassigned
     * before each lookup, so the failure path reports exactly the view that was absent. For
     * example, with title_bar missing, id still equals ResourceIds.title_bar when control drops
     * out of the nested checks.
     */
    public static FeedNotificationsBinding bind(View rootView) {
        int id = ResourceIds.rv_space_notifications_list;
        RecyclerView rvSpaceNotificationsList = (RecyclerView)ViewBindings.findChildViewById(rootView, id);
        if (rvSpaceNotificationsList != null) {
            id = ResourceIds.srl_space_notifications_list;
            SmartRefreshLayout srlSpaceNotificationsList = (SmartRefreshLayout)ViewBindings.findChildViewById(rootView, id);
            if (srlSpaceNotificationsList != null) {
                id = ResourceIds.title_bar;
                CommonTitleBarView titleBar = (CommonTitleBarView)ViewBindings.findChildViewById(rootView, id);
                if (titleBar != null) {
                    id = ResourceIds.view_default;
                    CommonDefaultView viewDefault = (CommonDefaultView)ViewBindings.findChildViewById(rootView, id);
                    if (viewDefault != null) {
                        // rootView must be a ConstraintLayout for this cast to succeed; any other
                        // root class throws ClassCastException even when all four children were
                        // found.
                        return new FeedNotificationsBinding((ConstraintLayout)rootView, rvSpaceNotificationsList, srlSpaceNotificationsList, titleBar, viewDefault);
                    }
                }
            }
        }

        // The resource name of the missing id goes into the message of the NullPointerException.
        String message = "Missing required view with ID: ";
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException(message.concat(missingId));
    }
}
