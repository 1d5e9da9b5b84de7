/*
 * Binds a layout rooted in a LinearLayout with ten required children: three FrameLayouts, one
 * TextView, one ScrollViewIntercepted and five CommonBarView views. inflate builds the tree and
 * passes the root to bind. bind checks the children in field order and casts the root only once
 * all of them are found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

import com.jalberio.im.component.commonui.CommonBarView;

import wm.widget.ScrollViewIntercepted;

public final class SettingBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final FrameLayout back;

    @NonNull
    public final CommonBarView debugAlritix;

    @NonNull
    public final CommonBarView mediaData;

    @NonNull
    public final CommonBarView notifications;

    @NonNull
    public final ScrollViewIntercepted scrollBounce;

    @NonNull
    public final CommonBarView socialPref;

    @NonNull
    public final FrameLayout statusHolder;

    @NonNull
    public final CommonBarView theme;

    @NonNull
    public final TextView title;

    @NonNull
    public final FrameLayout titleBar;

    /**
     * Parameter order must match the call in bind. The five CommonBarView and three FrameLayout
     * parameters share types, so swapping two would compile and wire the wrong views.
     */
    public SettingBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout back,
            @NonNull CommonBarView debugAlritix, @NonNull CommonBarView mediaData,
            @NonNull CommonBarView notifications, @NonNull ScrollViewIntercepted scrollBounce,
            @NonNull CommonBarView socialPref, @NonNull FrameLayout statusHolder,
            @NonNull CommonBarView theme, @NonNull TextView title,
            @NonNull FrameLayout titleBar) {
        this.rootView = rootView;
        this.back = back;
        this.debugAlritix = debugAlritix;
        this.mediaData = mediaData;
        this.notifications = notifications;
        this.scrollBounce = scrollBounce;
        this.socialPref = socialPref;
        this.statusHolder = statusHolder;
        this.theme = theme;
        this.title = title;
        this.titleBar = titleBar;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root is detached and gets no parent layout params. The
     * caller attaches getRoot() where it is needed.
     */
    public static SettingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static SettingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The root is inflated against parent but not attached, so parent only supplies layout
        // params. If attachToParent is true and parent is null, addView throws
        // NullPointerException.
        @NonNull View root = inflater.inflate(LayoutRes2.activity_setting, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static SettingBinding bind(@NonNull View rootView) {
        // Each missing view breaks out of the block to report its id.
        int id;
        missingId: {
            // Lookups search below rootView, not rootView itself, and run in field order. When
            // both back and title are missing, the message names back.
            id = ResourceIds.back;
            FrameLayout back = ViewBindings.findChildViewById(rootView, id);
            if (back == null) {
                break missingId;
            }

            id = ResourceIds.debug_alritix;
            CommonBarView debugAlritix = ViewBindings.findChildViewById(rootView, id);
            if (debugAlritix == null) {
                break missingId;
            }

            id = ResourceIds.media_data;
            CommonBarView mediaData = ViewBindings.findChildViewById(rootView, id);
            if (mediaData == null) {
                break missingId;
            }

            id = ResourceIds.notifications;
            CommonBarView notifications = ViewBindings.findChildViewById(rootView, id);
            if (notifications == null) {
                break missingId;
            }

            id = ResourceIds.scroll_bounce;
            // The found view is cast to ScrollViewIntercepted at this assignment. Any other view
            // type under scroll_bounce throws ClassCastException instead of the missing-view
            // exception.
            ScrollViewIntercepted scrollBounce = ViewBindings.findChildViewById(rootView, id);
            if (scrollBounce == null) {
                break missingId;
            }

            id = ResourceIds.social_pref;
            CommonBarView socialPref = ViewBindings.findChildViewById(rootView, id);
            if (socialPref == null) {
                break missingId;
            }

            id = ResourceIds.status_holder;
            FrameLayout statusHolder = ViewBindings.findChildViewById(rootView, id);
            if (statusHolder == null) {
                break missingId;
            }

            id = ResourceIds.theme;
            CommonBarView theme = ViewBindings.findChildViewById(rootView, id);
            if (theme == null) {
                break missingId;
            }

            // title is searched across every child subtree in turn, and the first match wins. A
            // second view with this id deeper in the tree would be ignored.
            id = ResourceIds.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = ResourceIds.title_bar;
            FrameLayout titleBar = ViewBindings.findChildViewById(rootView, id);
            if (titleBar == null) {
                break missingId;
            }

            // The LinearLayout cast happens last. When a child is missing, the
            // NullPointerException is thrown even if the root also has the wrong type.
            return new SettingBinding((LinearLayout) rootView, back, debugAlritix, mediaData,
                    notifications, scrollBounce, socialPref, statusHolder, theme, title, titleBar);
        }
        // getResourceName gives the package:type/name form of the first id that failed, such as
        // the theme id when every view before theme was found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
