/*
 * Binds the fragment_translate layout: a ConstraintLayout root, twenty-five children looked up by
 * id, and one field that reuses the root. Both inflate methods end in bind, which resolves
 * children in a fixed order, stops at the first null, and throws a NullPointerException carrying
 * that id's resource name. Only a complete set reaches the constructor. translatedContainerContent
 * is not looked up; bind takes it from the root, so getRoot() and that field return the same
 * object.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalberio.im.component.commonui.textview.link.LinkTextView;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;
import wm.widget.CusNestedScrollView;

/**
 * Holds twenty-seven final references. After bind, rootView and translatedContainerContent point
 * to one and the same ConstraintLayout.
 */
public final class FragmentTranslateBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final ImageView exchange;

    @NonNull
    public final LinearLayout exchangeContainer;

    @NonNull
    public final LinearLayout manage;

    @NonNull
    public final ConstraintLayout offlineContainer;

    @NonNull
    public final ConstraintLayout scrollContainer;

    /**
     * A Space, which has a size and position but draws nothing.
     */
    @NonNull
    public final Space selectorAnchor;

    @NonNull
    public final ConstraintLayout sourceContainer;

    @NonNull
    public final ImageView sourceDownIcon;

    /**
     * A Spinner for the source side. Its adapter and selection listener are not set here, so
     * whatever it shows comes from the layout or from calling code.
     */
    @NonNull
    public final Spinner sourceLangSelector;

    /**
     * Typed only as View, so any widget under source_placeholder satisfies the lookup.
     */
    @NonNull
    public final View sourcePlaceholder;

    @NonNull
    public final TextView sourceText;

    @NonNull
    public final ConstraintLayout targetContainer;

    @NonNull
    public final ImageView targetDownIcon;

    /**
     * The target-side Spinner. Like sourceLangSelector, it gets no adapter or listener in this
     * class.
     */
    @NonNull
    public final Spinner targetLangSelector;

    @NonNull
    public final View targetPlaceholder;

    @NonNull
    public final TextView targetText;

    @NonNull
    public final TextView tipErrorSource;

    @NonNull
    public final TextView tipErrorTarget;

    @NonNull
    public final ImageView tipIcon;

    @NonNull
    public final TextView tipOffline;

    @NonNull
    public final ConstraintLayout titleBlock;

    @NonNull
    public final TextView topTitle;

    /**
     * Declared with the project's scroll view class. The view under translated_container must be
     * that class or a subclass, or bind fails with ClassCastException.
     */
    @NonNull
    public final CusNestedScrollView translatedContainer;

    /**
     * Not a separate child view. bind assigns the root here, so padding, visibility or children
     * changed through this field affect the whole layout.
     */
    @NonNull
    public final ConstraintLayout translatedContainerContent;

    /**
     * Declared as LinkTextView, so the view under translated_text must be of that class. A plain
     * TextView with this id fails the cast in bind.
     */
    @NonNull
    public final LinkTextView translatedText;

    @NonNull
    public final LinearLayout translatedTextPlaceHolder;

    /**
     * Stores arguments as given and does not check that translatedContainerContent equals
     * rootView. A direct caller may pass two different views, whereas bind passes the same one
     * twice.
     */
    public FragmentTranslateBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView exchange,
            @NonNull LinearLayout exchangeContainer, @NonNull LinearLayout manage,
            @NonNull ConstraintLayout offlineContainer, @NonNull ConstraintLayout scrollContainer,
            @NonNull Space selectorAnchor, @NonNull ConstraintLayout sourceContainer,
            @NonNull ImageView sourceDownIcon, @NonNull Spinner sourceLangSelector,
            @NonNull View sourcePlaceholder, @NonNull TextView sourceText,
            @NonNull ConstraintLayout targetContainer, @NonNull ImageView targetDownIcon,
            @NonNull Spinner targetLangSelector, @NonNull View targetPlaceholder,
            @NonNull TextView targetText, @NonNull TextView tipErrorSource,
            @NonNull TextView tipErrorTarget, @NonNull ImageView tipIcon, @NonNull TextView tipOffline,
            @NonNull ConstraintLayout titleBlock, @NonNull TextView topTitle,
            @NonNull CusNestedScrollView translatedContainer,
            @NonNull ConstraintLayout translatedContainerContent, @NonNull LinkTextView translatedText,
            @NonNull LinearLayout translatedTextPlaceHolder) {
        this.rootView = rootView;
        this.exchange = exchange;
        this.exchangeContainer = exchangeContainer;
        this.manage = manage;
        this.offlineContainer = offlineContainer;
        this.scrollContainer = scrollContainer;
        this.selectorAnchor = selectorAnchor;
        this.sourceContainer = sourceContainer;
        this.sourceDownIcon = sourceDownIcon;
        this.sourceLangSelector = sourceLangSelector;
        this.sourcePlaceholder = sourcePlaceholder;
        this.sourceText = sourceText;
        this.targetContainer = targetContainer;
        this.targetDownIcon = targetDownIcon;
        this.targetLangSelector = targetLangSelector;
        this.targetPlaceholder = targetPlaceholder;
        this.targetText = targetText;
        this.tipErrorSource = tipErrorSource;
        this.tipErrorTarget = tipErrorTarget;
        this.tipIcon = tipIcon;
        this.tipOffline = tipOffline;
        this.titleBlock = titleBlock;
        this.topTitle = topTitle;
        this.translatedContainer = translatedContainer;
        this.translatedContainerContent = translatedContainerContent;
        this.translatedText = translatedText;
        this.translatedTextPlaceHolder = translatedTextPlaceHolder;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentTranslateBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentTranslateBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passes false so the inflater returns the layout root; the parent only supplies layout
        // parameters.
        View root = inflater.inflate(LayoutRes2.fragment_translate, parent, false);
        // parent must be non-null when attachToParent is true. The root is added before bind runs,
        // so a failed lookup leaves it attached.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentTranslateBinding bind(@NonNull View rootView) {
        // Resolves each required child; the first missing one is reported by its resource name.
        int id;
        missingId: {
            // First in order, so if exchange and target_text were both absent, the message would
            // name exchange.
            id = ResourceIds.exchange;
            ImageView exchange = ViewBindings.findChildViewById(rootView, id);
            if (exchange == null) {
                break missingId;
            }

            id = ResourceIds.exchange_container;
            LinearLayout exchangeContainer = ViewBindings.findChildViewById(rootView, id);
            if (exchangeContainer == null) {
                break missingId;
            }

            id = ResourceIds.manage;
            LinearLayout manage = ViewBindings.findChildViewById(rootView, id);
            if (manage == null) {
                break missingId;
            }

            id = ResourceIds.offline_container;
            ConstraintLayout offlineContainer = ViewBindings.findChildViewById(rootView, id);
            if (offlineContainer == null) {
                break missingId;
            }

            id = ResourceIds.scroll_container;
            ConstraintLayout scrollContainer = ViewBindings.findChildViewById(rootView, id);
            if (scrollContainer == null) {
                break missingId;
            }

            id = ResourceIds.selector_anchor;
            Space selectorAnchor = ViewBindings.findChildViewById(rootView, id);
            if (selectorAnchor == null) {
                break missingId;
            }

            id = ResourceIds.source_container;
            ConstraintLayout sourceContainer = ViewBindings.findChildViewById(rootView, id);
            if (sourceContainer == null) {
                break missingId;
            }

            id = ResourceIds.source_down_icon;
            ImageView sourceDownIcon = ViewBindings.findChildViewById(rootView, id);
            if (sourceDownIcon == null) {
                break missingId;
            }

            id = ResourceIds.sourceLangSelector;
            // Any view with this id that is not a Spinner fails here with ClassCastException
            // rather than the missing-view exception.
            Spinner sourceLangSelector = ViewBindings.findChildViewById(rootView, id);
            if (sourceLangSelector == null) {
                break missingId;
            }

            id = ResourceIds.source_placeholder;
            View sourcePlaceholder = ViewBindings.findChildViewById(rootView, id);
            if (sourcePlaceholder == null) {
                break missingId;
            }

            id = ResourceIds.source_text;
            TextView sourceText = ViewBindings.findChildViewById(rootView, id);
            if (sourceText == null) {
                break missingId;
            }

            id = ResourceIds.target_container;
            ConstraintLayout targetContainer = ViewBindings.findChildViewById(rootView, id);
            if (targetContainer == null) {
                break missingId;
            }

            id = ResourceIds.target_down_icon;
            ImageView targetDownIcon = ViewBindings.findChildViewById(rootView, id);
            if (targetDownIcon == null) {
                break missingId;
            }

            id = ResourceIds.targetLangSelector;
            Spinner targetLangSelector = ViewBindings.findChildViewById(rootView, id);
            if (targetLangSelector == null) {
                break missingId;
            }

            id = ResourceIds.target_placeholder;
            View targetPlaceholder = ViewBindings.findChildViewById(rootView, id);
            if (targetPlaceholder == null) {
                break missingId;
            }

            id = ResourceIds.target_text;
            TextView targetText = ViewBindings.findChildViewById(rootView, id);
            if (targetText == null) {
                break missingId;
            }

            id = ResourceIds.tip_error_source;
            TextView tipErrorSource = ViewBindings.findChildViewById(rootView, id);
            if (tipErrorSource == null) {
                break missingId;
            }

            id = ResourceIds.tip_error_target;
            TextView tipErrorTarget = ViewBindings.findChildViewById(rootView, id);
            if (tipErrorTarget == null) {
                break missingId;
            }

            id = ResourceIds.tip_icon;
            ImageView tipIcon = ViewBindings.findChildViewById(rootView, id);
            if (tipIcon == null) {
                break missingId;
            }

            id = ResourceIds.tip_offline;
            TextView tipOffline = ViewBindings.findChildViewById(rootView, id);
            if (tipOffline == null) {
                break missingId;
            }

            id = ResourceIds.title_block;
            ConstraintLayout titleBlock = ViewBindings.findChildViewById(rootView, id);
            if (titleBlock == null) {
                break missingId;
            }

            id = ResourceIds.top_title;
            TextView topTitle = ViewBindings.findChildViewById(rootView, id);
            if (topTitle == null) {
                break missingId;
            }

            id = ResourceIds.translated_container;
            // Last lookup before the root reuse. If this breaks, id still names
            // translated_container.
            CusNestedScrollView translatedContainer = ViewBindings.findChildViewById(rootView, id);
            if (translatedContainer == null) {
                break missingId;
            }

            // The root view itself doubles as the translated content container.
            ConstraintLayout translatedContainerContent = (ConstraintLayout) rootView;

            // Lookups resume after the root reuse. That step cannot fail, so the id left from
            // translated_container is overwritten before it could be reported.
            id = ResourceIds.translated_text;
            LinkTextView translatedText = ViewBindings.findChildViewById(rootView, id);
            if (translatedText == null) {
                break missingId;
            }

            id = ResourceIds.translated_text_place_holder;
            LinearLayout translatedTextPlaceHolder = ViewBindings.findChildViewById(rootView, id);
            if (translatedTextPlaceHolder == null) {
                break missingId;
            }

            // Every lookup succeeded here. The cast root is passed as the first argument, and the
            // same object was already taken as translatedContainerContent.
            return new FragmentTranslateBinding((ConstraintLayout) rootView, exchange, exchangeContainer,
                    manage, offlineContainer, scrollContainer, selectorAnchor, sourceContainer,
                    sourceDownIcon, sourceLangSelector, sourcePlaceholder, sourceText, targetContainer,
                    targetDownIcon, targetLangSelector, targetPlaceholder, targetText, tipErrorSource,
                    tipErrorTarget, tipIcon, tipOffline, titleBlock, topTitle, translatedContainer,
                    translatedContainerContent, translatedText, translatedTextPlaceHolder);
        }
        // Reached only through break. getResourceName builds the package:type/entry text and
        // throws Resources.NotFoundException for an unknown id.
        String missingId = rootView.getResources().getResourceName(id);
        // Only this message, ending in the resource name, tells the failure apart from other
        // NullPointerExceptions.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
