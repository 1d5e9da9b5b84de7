/*
 * Shows an options dialog for a tapped comment, built in initView. The copy and delete rows appear
 * only when the constructor flags allow, and reply is always shown. Each chosen action calls the
 * matching OptionsListener method and then dismisses; cancel only dismisses.
 */
package com.jalberio.im.component.feed.dialog

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.res2.LayoutRes2
import app.res2.ResourceIds
import com.jalberio.im.component.commonui.dialog.CommonDialogFragment
import com.jalberio.im.component.utils.extension.onSingleClick
import com.jalberio.im.component.utils.extension.setVisibleIf

/**
 * The flags are read only in initView, where they show or hide whole container views, so the inner
 * TextViews keep their click handlers even when their container is hidden.
 */
class  CommentClickOptionsDialog(
    private val needCopy : Boolean,
    private val needDelete : Boolean,
    private val listener : OptionsListener
) : CommonDialogFragment() {

    /**
     * Each callback runs before dismiss(), so the dialog is still showing while the listener
     * handles the action.
     */
    interface OptionsListener {
        fun onCopy()
        fun onReply();
        fun onDelete()
    }

    override fun initView(inflater : LayoutInflater) : View{
        // Inflated with a null parent, so no container is used to resolve the layout params of the
        // layout's root element.
        val rootView = inflater.inflate(LayoutRes2.dialog_comment_click_options,null)
        this.rootView = rootView
        copy = rootView.findViewById(ResourceIds.tv_options_copy)
        copyContainer = rootView.findViewById(ResourceIds.view_options_copy_container)
        copyContainer.setVisibleIf(needCopy)
        reply = rootView.findViewById(ResourceIds.tv_options_reply)
        delete = rootView.findViewById(ResourceIds.tv_options_delete)
        deleteContainer = rootView.findViewById(ResourceIds.view_options_delete_container)
        deleteContainer.setVisibleIf(needDelete)
        cancel = rootView.findViewById(ResourceIds.tv_dialog_cancel)

        copy.onSingleClick {
            listener.onCopy()
            dismiss()
        }
        reply.onSingleClick {
            listener.onReply();
            dismiss();
        }
        delete.onSingleClick {
            listener.onDelete()
            dismiss()
        }
        // Cancel uses a plain click listener rather than onSingleClick, and it calls no listener
        // method before closing.
        cancel.setOnClickListener{
            dismiss()
        }
        return rootView
    }

    /**
     * These views are lateinit and assigned only in initView, so reading any of them before it
     * runs throws UninitializedPropertyAccessException.
     */
    lateinit var rootView : View
    lateinit var copy : TextView
    lateinit var copyContainer : View
    lateinit var reply : TextView
    lateinit var delete : TextView
    lateinit var deleteContainer : View
    lateinit var cancel : TextView
}
