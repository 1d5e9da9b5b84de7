/*
 * Holds the chat screen's views under a MeasureConstraintLayout root: a background image and its
 * scroll container, a message list in a refresh layout, a title bar, a network status view, an
 * input box, and link preview, quote and two progress bubble views. inflate creates the layout
 * detached, optionally adds it to a parent, and passes the new root to bind. bind looks up eleven
 * children by id in a fixed order, throws naming the first one missing, and casts the root only
 * after that. All fields are final, so a binding keeps pointing at the same views.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

import com.jalberio.im.component.message.view.ChatHvsBubbleView;
import com.jalberio.im.component.message.view.ChatInputLinkPreview;
import com.jalberio.im.component.message.view.ChatInputQuoteView;
import com.jalberio.im.component.message.view.ChatInputView;
import com.jalberio.im.component.message.view.ChatMltBubbleView;
import com.jalberio.im.component.message.view.ChatNetStatusView;
import com.jalberio.im.component.message.view.ChatRecyclerView;
import com.jalberio.im.component.message.view.ChatTitleBarView;
import com.jalberio.im.component.utils.keyboard.MeasureConstraintLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import wm.widget.ScrollViewIntercepted;

public final class ChatActivityBinding implements ViewBinding {

    /**
     * Typed as MeasureConstraintLayout so callers of getRoot need no cast; bind enforces the type
     * with its cast.
     */
    public final MeasureConstraintLayout root;

    public final ImageView background;
    public final ChatInputView editBox;
    public final ChatHvsBubbleView hvsProgressStub;
    public final ChatInputLinkPreview linkPreviewStub;
    public final ChatRecyclerView list;
    public final ChatMltBubbleView mltProgressStub;
    public final ChatInputQuoteView quoteStub;
    public final ScrollViewIntercepted scrollBg;
    public final ChatNetStatusView stubNetStat;
    public final SmartRefreshLayout swipe;
    public final ChatTitleBarView titleBar;

    public ChatActivityBinding(MeasureConstraintLayout root, ImageView background, ChatInputView editBox,
            ChatHvsBubbleView hvsProgressStub, ChatInputLinkPreview linkPreviewStub,
            ChatRecyclerView list, ChatMltBubbleView mltProgressStub, ChatInputQuoteView quoteStub,
            ScrollViewIntercepted scrollBg, ChatNetStatusView stubNetStat,
            SmartRefreshLayout swipe, ChatTitleBarView titleBar) {
        this.root = root;
        this.background = background;
        this.editBox = editBox;
        this.hvsProgressStub = hvsProgressStub;
        this.linkPreviewStub = linkPreviewStub;
        this.list = list;
        this.mltProgressStub = mltProgressStub;
        this.quoteStub = quoteStub;
        this.scrollBg = scrollBg;
        this.stubNetStat = stubNetStat;
        this.swipe = swipe;
        this.titleBar = titleBar;
    }

    /**
     * Narrows the return type that ViewBinding declares as View to MeasureConstraintLayout.
     */
    @Override
    public MeasureConstraintLayout getRoot() {
        return root;
    }

    /**
     * A rootView that is not a ViewGroup has no children to search, so the first lookup fails and
     * the message names background.
     */
    public static ChatActivityBinding bind(View rootView) {
        int id;
        // id keeps the resource id of the lookup in progress; a break leaves it set to the one
        // that failed, which the throw below reports.
        missingId: {
            id = ResourceIds.background;
            ImageView background = ViewBindings.findChildViewById(rootView, id);
            if (background == null) {
                break missingId;
            }

            id = ResourceIds.edit_box;
            ChatInputView editBox = ViewBindings.findChildViewById(rootView, id);
            if (editBox == null) {
                break missingId;
            }

            id = ResourceIds.hvs_progress_stub;
            ChatHvsBubbleView hvsProgressStub = ViewBindings.findChildViewById(rootView, id);
            if (hvsProgressStub == null) {
                break missingId;
            }

            id = ResourceIds.link_preview_stub;
            ChatInputLinkPreview linkPreviewStub = ViewBindings.findChildViewById(rootView, id);
            if (linkPreviewStub == null) {
                break missingId;
            }

            id = ResourceIds.list;
            ChatRecyclerView list = ViewBindings.findChildViewById(rootView, id);
            if (list == null) {
                break missingId;
            }

            id = ResourceIds.mlt_progress_stub;
            ChatMltBubbleView mltProgressStub = ViewBindings.findChildViewById(rootView, id);
            if (mltProgressStub == null) {
                break missingId;
            }

            id = ResourceIds.quote_stub;
            ChatInputQuoteView quoteStub = ViewBindings.findChildViewById(rootView, id);
            if (quoteStub == null) {
                break missingId;
            }

            id = ResourceIds.scroll_bg;
            ScrollViewIntercepted scrollBg = ViewBindings.findChildViewById(rootView, id);
            if (scrollBg == null) {
                break missingId;
            }

            id = ResourceIds.stub_net_stat;
            ChatNetStatusView stubNetStat = ViewBindings.findChildViewById(rootView, id);
            if (stubNetStat == null) {
                break missingId;
            }

            id = ResourceIds.swipe;
            SmartRefreshLayout swipe = ViewBindings.findChildViewById(rootView, id);
            if (swipe == null) {
                break missingId;
            }

            id = ResourceIds.title_bar;
            ChatTitleBarView titleBar = ViewBindings.findChildViewById(rootView, id);
            if (titleBar == null) {
                break missingId;
            }

            // The cast runs only after every child has been found, so a missing child is reported
            // as a NullPointerException before a wrong root type can raise a ClassCastException.
            MeasureConstraintLayout root = (MeasureConstraintLayout) rootView;

            return new ChatActivityBinding(root, background, editBox, hvsProgressStub, linkPreviewStub,
                list, mltProgressStub, quoteStub, scrollBg, stubNetStat, swipe, titleBar);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    /**
     * Passes a null parent and no attach, so the root receives no layout params from a parent.
     */
    public static ChatActivityBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ChatActivityBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Passing parent while forcing attach to false lets the inflater build layout params from
        // the parent without adding the view yet.
        View root = inflater.inflate(LayoutRes2.activity_chat, parent, false);
        // When attachToParent is true, parent must be non-null, or addView fails with a
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
