/*
 * Collects twenty-one child views into one object. They include two parallel groups, fast and
 * slow, each with a card, container, icon, title and barrier, plus top views, a logo, a close
 * image, a description and a next button. Unlike the other bindings here, inflate adds the layout
 * straight into a caller-supplied parent and then binds that parent, so the binding's root is the
 * caller's own container. bind walks the ids one by one and builds the binding only after every
 * lookup succeeds.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

import com.jalberio.im.component.commonui.CommonButton;

public final class PushModeSettingBinding implements ViewBinding {
    /**
     * Holds whatever view bind received, which after inflate is the caller's parent. It is typed
     * View because bind never casts it.
     */
    @NonNull
    public final View rootView;

    @NonNull
    public final TextView appName;

    @NonNull
    public final Barrier fastBarrier;

    @NonNull
    public final CardView fastCard;

    @NonNull
    public final ConstraintLayout fastContainer;

    @NonNull
    public final FrameLayout fastIcon;

    @NonNull
    public final TextView fastRecommend;

    @NonNull
    public final TextView fastTitle;

    @NonNull
    public final ImageView logo;

    @NonNull
    public final ImageView ivClose;

    @NonNull
    public final CommonButton next;

    @NonNull
    public final TextView nsfwDesc;

    @NonNull
    public final Barrier slowBarrier;

    @NonNull
    public final CardView slowCard;

    @NonNull
    public final ConstraintLayout slowContainer;

    @NonNull
    public final TextView slowDesc;

    @NonNull
    public final FrameLayout slowIcon;

    @NonNull
    public final TextView slowTitle;

    @NonNull
    public final ConstraintLayout topDemo;

    @NonNull
    public final ImageView topIcon;

    @NonNull
    public final ImageView topRobot;

    @NonNull
    public final TextView topText;

    /**
     * Parameters are positional and many share a type (TextView, ImageView, ConstraintLayout,
     * Barrier). The call in bind must follow exactly this order, because swapping two of the same
     * type would compile and wire the wrong views.
     */
    public PushModeSettingBinding(@NonNull View rootView, @NonNull TextView appName,
            @NonNull Barrier fastBarrier, @NonNull CardView fastCard,
            @NonNull ConstraintLayout fastContainer, @NonNull FrameLayout fastIcon,
            @NonNull TextView fastRecommend, @NonNull TextView fastTitle, @NonNull ImageView logo,
            @NonNull ImageView ivClose, @NonNull CommonButton next, @NonNull TextView nsfwDesc, @NonNull Barrier slowBarrier,
            @NonNull CardView slowCard, @NonNull ConstraintLayout slowContainer,
            @NonNull TextView slowDesc, @NonNull FrameLayout slowIcon, @NonNull TextView slowTitle,
            @NonNull ConstraintLayout topDemo, @NonNull ImageView topIcon,
            @NonNull ImageView topRobot, @NonNull TextView topText) {
        this.rootView = rootView;
        this.appName = appName;
        this.fastBarrier = fastBarrier;
        this.fastCard = fastCard;
        this.fastContainer = fastContainer;
        this.fastIcon = fastIcon;
        this.fastRecommend = fastRecommend;
        this.fastTitle = fastTitle;
        this.logo = logo;
        this.ivClose = ivClose;
        this.next = next;
        this.nsfwDesc = nsfwDesc;
        this.slowBarrier = slowBarrier;
        this.slowCard = slowCard;
        this.slowContainer = slowContainer;
        this.slowDesc = slowDesc;
        this.slowIcon = slowIcon;
        this.slowTitle = slowTitle;
        this.topDemo = topDemo;
        this.topIcon = topIcon;
        this.topRobot = topRobot;
        this.topText = topText;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    public static PushModeSettingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent) {
        // With a null parent there is nothing to inflate into, so a
        // NullPointerException with the message "parent" is thrown.
        if (parent != null) {
            // The two-argument inflate attaches the inflated views to parent and returns parent.
            // bind is therefore handed parent itself and searches all of its children, including
            // any views it already held before this call.
            inflater.inflate(LayoutRes2.cus_push_mode_setting_view, parent);
            return bind(parent);
        }
        throw new NullPointerException("parent");
    }

    /**
     * Accepts any view as root without a cast, so it works on a parent of any ViewGroup type. A
     * root that is not a ViewGroup has no children to search, so the first lookup fails and
     * app_name is reported.
     */
    public static PushModeSettingBinding bind(@NonNull View rootView) {
        // Each missing view breaks out of the block to report its id.
        int id;
        missingId: {
            // Lookups run in the same order as the fields. If, say, logo and next are both
            // missing, only logo is reported because the block is left at the first miss.
            id = ResourceIds.app_name;
            TextView appName = ViewBindings.findChildViewById(rootView, id);
            if (appName == null) {
                break missingId;
            }

            id = ResourceIds.fast_barrier;
            // Each assignment casts the found view to the declared type. An id that names a
            // different kind of view therefore throws ClassCastException rather than being
            // reported as missing.
            Barrier fastBarrier = ViewBindings.findChildViewById(rootView, id);
            if (fastBarrier == null) {
                break missingId;
            }

            id = ResourceIds.fast_card;
            CardView fastCard = ViewBindings.findChildViewById(rootView, id);
            if (fastCard == null) {
                break missingId;
            }

            id = ResourceIds.fast_container;
            ConstraintLayout fastContainer = ViewBindings.findChildViewById(rootView, id);
            if (fastContainer == null) {
                break missingId;
            }

            id = ResourceIds.fast_icon;
            FrameLayout fastIcon = ViewBindings.findChildViewById(rootView, id);
            if (fastIcon == null) {
                break missingId;
            }

            id = ResourceIds.fast_recommend;
            TextView fastRecommend = ViewBindings.findChildViewById(rootView, id);
            if (fastRecommend == null) {
                break missingId;
            }

            id = ResourceIds.fast_title;
            TextView fastTitle = ViewBindings.findChildViewById(rootView, id);
            if (fastTitle == null) {
                break missingId;
            }

            id = ResourceIds.logo;
            ImageView logo = ViewBindings.findChildViewById(rootView, id);
            if (logo == null) {
                break missingId;
            }

            id = ResourceIds.iv_close;
            ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
            if (ivClose == null) {
                break missingId;
            }

            id = ResourceIds.next;
            // next is a CommonButton, so the view under this id must be that widget or a subclass
            // of it.
            CommonButton next = ViewBindings.findChildViewById(rootView, id);
            if (next == null) {
                break missingId;
            }

            id = ResourceIds.nsfw_desc;
            TextView nsfwDesc = ViewBindings.findChildViewById(rootView, id);
            if (nsfwDesc == null) {
                break missingId;
            }

            id = ResourceIds.slow_barrier;
            Barrier slowBarrier = ViewBindings.findChildViewById(rootView, id);
            if (slowBarrier == null) {
                break missingId;
            }

            id = ResourceIds.slow_card;
            CardView slowCard = ViewBindings.findChildViewById(rootView, id);
            if (slowCard == null) {
                break missingId;
            }

            id = ResourceIds.slow_container;
            ConstraintLayout slowContainer = ViewBindings.findChildViewById(rootView, id);
            if (slowContainer == null) {
                break missingId;
            }

            id = ResourceIds.slow_desc;
            TextView slowDesc = ViewBindings.findChildViewById(rootView, id);
            if (slowDesc == null) {
                break missingId;
            }

            id = ResourceIds.slow_icon;
            FrameLayout slowIcon = ViewBindings.findChildViewById(rootView, id);
            if (slowIcon == null) {
                break missingId;
            }

            id = ResourceIds.slow_title;
            TextView slowTitle = ViewBindings.findChildViewById(rootView, id);
            if (slowTitle == null) {
                break missingId;
            }

            // topDemo is looked up on its own, separately from topIcon, topRobot and topText. Each
            // search covers whole child subtrees, so those three are found whether or not they sit
            // inside topDemo.
            id = ResourceIds.top_demo;
            ConstraintLayout topDemo = ViewBindings.findChildViewById(rootView, id);
            if (topDemo == null) {
                break missingId;
            }

            id = ResourceIds.top_icon;
            ImageView topIcon = ViewBindings.findChildViewById(rootView, id);
            if (topIcon == null) {
                break missingId;
            }

            id = ResourceIds.top_robot;
            ImageView topRobot = ViewBindings.findChildViewById(rootView, id);
            if (topRobot == null) {
                break missingId;
            }

            id = ResourceIds.top_text;
            TextView topText = ViewBindings.findChildViewById(rootView, id);
            if (topText == null) {
                break missingId;
            }

            // Twenty-one children plus the root are passed here. If a layout gains or loses one of
            // these ids, the fields, the constructor and this call all have to change together.
            return new PushModeSettingBinding(rootView, appName, fastBarrier, fastCard,
                    fastContainer, fastIcon, fastRecommend, fastTitle, logo, ivClose, next, nsfwDesc,
                    slowBarrier, slowCard, slowContainer, slowDesc, slowIcon, slowTitle, topDemo,
                    topIcon, topRobot, topText);
        }
        // id still holds the last id tried, which is the first missing one. getResourceName turns
        // it into the package:type/name form used in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
