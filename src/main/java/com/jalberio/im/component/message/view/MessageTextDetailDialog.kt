/*
 * Shows a message's text full screen in a dialog where the text can be selected and then copied or
 * shared. showDialog creates the dialog under its class-name tag. onCreateView fills the link text
 * view and attaches a SelectTextHelper, whose popup reports taps back through onOperationClick. A
 * tap on the background layer either clears an open selection popup or closes the dialog. onStart
 * stretches the window and tints the status bar white, and onStop removes the window animation.
 */
package com.jalberio.im.component.message.view

import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import statusbar.StatusBarUtils as StatusBarCompat
import app.res2.ColorIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StyleRes2
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.commonui.textview.OperationItem
import com.jalberio.im.component.commonui.textview.OperationView
import com.jalberio.im.component.commonui.textview.link.LinkTextView
import com.jalberio.im.component.commonui.textview.select.helper.SelectTextHelper
import com.jalberio.im.component.connections.ChooseContactUserActivity
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.extension.filterMentionUnicode
import com.jalberio.im.component.utils.extension.initLinkTextView
import com.jalberio.im.component.utils.extension.showOnce

class MessageTextDetailDialog(
    val message: Message
) : DialogFragment(), OperationView.OperationItemClickListener {

    /**
     * The no-argument constructor gives the fragment an empty Message, which is what the framework
     * uses when it recreates the fragment itself.
     */
    constructor() : this(Message())

    lateinit var detail: LinkTextView
    lateinit var bottomLayer: View

    lateinit var mSelectableTextHelper: SelectTextHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A restored instance carries only that empty Message, so it closes itself instead of
        // showing blank content.
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view is inflated without a parent, so its root layout params are dropped; the window
        // size is set in onStart instead.
        val root = inflater.inflate(LayoutRes2.dialog_message_text_detail, null)
        initView(root)
        dialog?.window?.setWindowAnimations(StyleRes2.PopFadeAnimation)
        return root
    }

    private fun initView(root: View?) {
        if (root != null) {
            detail = root.findViewById(ResourceIds.tv_message_text_dialog_detail)
            bottomLayer = root.findViewById(ResourceIds.view_message_text_dialog_detail_root)
            detail.isDisableClick = false
            detail.isDisableSelect = true
            // The final false argument is passed through unchanged; its effect depends on
            // initLinkTextView.
            initLinkTextView(requireActivity(), detail, message, false)

            mSelectableTextHelper =
                SelectTextHelper.Builder(detail)
                    .setCursorHandleColor(
                        root.context.getColor(ColorIds.cursor_handle_color)
                    )
                    .setCursorHandleSizeInDp(20f)
                    .setSelectedColor(
                        root.context.getColor(ColorIds.high_light_text_msg)
                    )
                    .setSelectAll(true)
                    .setScrollShow(false)
                    .setMagnifierShow(true)
                    .build()
            // Copy and share taps in the helper's popup arrive at onOperationClick, which reads
            // the helper's current selection.
            mSelectableTextHelper.setOperationItemClickListener(this)


            // Tapping outside the text first closes the selection popup, then the dialog
            bottomLayer.setOnClickListener {
                if (mSelectableTextHelper.isPopShowing()) {
                    mSelectableTextHelper.reset()
                    return@setOnClickListener
                }
                if (dialog?.isShowing == true) {
                    dismiss()
                }
            }
        }
    }


    override fun onStart() {
        super.onStart()
        val windows: Window = dialog?.window ?: return

        StatusBarCompat.setStatusBarColor(windows, windows.context.getColor(ColorIds.white), true)

        // Only the left and right decor padding is zeroed while the top and bottom are kept, so
        // the content reaches the screen edges horizontally.
        windows.decorView.setPadding(
            0,
            windows.decorView.paddingTop,
            0,
            windows.decorView.paddingBottom
        )
        windows.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        val params = windows.attributes
        params.gravity = Gravity.CENTER_HORIZONTAL
        windows.attributes = params
    }

    override fun onStop() {
        super.onStop()
        val windows: Window = dialog?.window ?: return
        // Passing 0 clears the fade set in onCreateView, so the window has no animation from this
        // point on.
        windows.setWindowAnimations(0)
    }

    override fun onOperationClick(item: OperationItem) {
        // Action 1 copies and action 4 shares; any other action is ignored.
        when (item.action) {
            // copy
            1 -> {
                // A null selection means nothing is selected, so the tap does nothing.
                val content = mSelectableTextHelper.mSelectionInfo.mSelectionContent
                if (content != null) {
                    val clipboar = WmApp.appContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    clipboar.text = content.filterMentionUnicode()
                    // Only copy resets the selection; share leaves it in place while the contact
                    // picker opens.
                    mSelectableTextHelper.reset()
                }
            }

            // share
            4 -> {
                val content = mSelectableTextHelper.mSelectionInfo.mSelectionContent
                if (content != null) {
                    ChooseContactUserActivity.startSharing(requireActivity(), content.filterMentionUnicode())
                }
            }

        }
    }

    companion object {
        fun showDialog(fm: FragmentManager, message: Message) {
            // If a fragment already holds this tag, no second dialog is created, so repeated calls
            // show it only once.
            if (fm.findFragmentByTag(MessageTextDetailDialog::class.java.simpleName) != null) return
            val dialog = MessageTextDetailDialog(
                message
            )
            dialog.setStyle(DialogFragment.STYLE_NORMAL, StyleRes2.DialogTheme)
            dialog.isCancelable = true
            // The same class-name tag is used here, so the lookup above finds this dialog on the
            // next call.
            showOnce(dialog as DialogFragment, fm, MessageTextDetailDialog::class.java.simpleName)

        }
    }

}
