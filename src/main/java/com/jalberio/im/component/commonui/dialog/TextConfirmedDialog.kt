/*
 * Shows a text dialog with a confirm action and a cancel action; the caller supplies the text,
 * colours, size and click listeners. The companion newInstance and showOnce store colour resource
 * ids that ThemeUtils resolves each time the views are refreshed, while the secondary constructor
 * stores colours that are already resolved. Both write fragment arguments, and onCreate copies
 * them into fields. Click listeners are plain properties set after construction and never go into
 * arguments. initView and the theme-switched event both run refreshViews, so resource colours are
 * re-resolved after a theme change.
 */
package com.jalberio.im.component.commonui.dialog

import logging.Logger
import android.app.Activity
import android.content.ContextWrapper
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.binding.ChatInfoDeleteDialogBinding
import app.res2.ColorIds
import app.res2.StringResourceIds
import com.jalberio.im.component.utils.extension.ThemeUtils
import com.jalberio.im.component.utils.extension.getStringOrEmpty
import com.jalberio.im.component.utils.extension.observeEvent
import com.jalberio.im.component.utils.extension.showDialogIfNotShown

/**
 * Bundle keys for the fragment arguments; only their distinctness matters.
 */
private const val ARG_CONTENT = "param1"
private const val ARG_CONFIRM_TEXT = "param2"
private const val ARG_CONFIRM_COLOR_RES_ID = "param3"
private const val ARG_CONFIRM_LISTENER = "param4"
private const val ARG_CONTENT_SIZE = "param5"
private const val ARG_CONTENT_COLOR_RES_ID = "param6"
private const val ARG_CONTENT_LISTENER = "param7"
private const val ARG_CANCEL_LISTENER = "param8"
private const val ARG_HANDLE_BACK_PRESSED = "param9"
// Written by the secondary constructor, which takes colours already resolved.
private const val ARG_CONFIRM_COLOR = "param10"
private const val ARG_CONTENT_COLOR = "param11"
private const val ARG_CANCEL_OUTSIDE = "param12"

/**
 * A simple [Fragment] subclass.
 * Use the [TextConfirmedDialog.newInstance] factory method to
 * create an instance of this fragment.
 */
class TextConfirmedDialog() : CommonDialogFragment() {

    /**
     * For screens that build the dialog themselves and show it with showOnce(fm, tag). Colours
     * are resolved colour values, not resource ids. The listeners are not kept when the fragment
     * is recreated.
     */
    constructor(
        content: String,
        confirmedText: String,
        @ColorInt confirmColor: Int,
        confirmListener: View.OnClickListener?,
        contentTextSizeSp: Float = 0f,
        @ColorInt contentTextColor: Int? = null,
        contentListener: View.OnClickListener? = null,
        positiveCancel: View.OnClickListener? = null,
        isCancelOutSide: Boolean = true,
    ) : this() {
        // Writes no resource-id keys, so onCreate falls back to the default content colour
        // resource, which refreshViews uses only when contentTextColor is null.
        // ARG_HANDLE_BACK_PRESSED is absent too, so handleBackPress stays false.
        arguments = Bundle().apply {
            putString(ARG_CONTENT, content)
            putString(ARG_CONFIRM_TEXT, confirmedText)
            putInt(ARG_CONFIRM_COLOR, confirmColor)
            // The colour is stored only when given, so that onCreate can tell "no colour" apart
            // from a colour value of 0.
            contentTextColor?.let { putInt(ARG_CONTENT_COLOR, it) }
            putFloat(ARG_CONTENT_SIZE, contentTextSizeSp)
            putBoolean(ARG_CANCEL_OUTSIDE, isCancelOutSide)
        }
        this.confirmListener = confirmListener
        this.contentClickListener = contentListener
        this.cancelListener = positiveCancel
    }

    companion object {

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         * @param contentTextSizeSp sp
         * @return A new instance of fragment TextConfirmedDialog.
         */
        @JvmStatic
        fun newInstance(
            content: String = "",
            confirmedText: String = "",
            @ColorRes confirmColorResId: Int = ColorIds.primary_text_color,
            contentTextSizeSp: Float = 0f,
            @ColorRes contentTextColor: Int = -1,
            handleBackPress: Boolean = false,
        ) =
            TextConfirmedDialog().apply {
                // Colours here are resource ids, and a content colour of -1 tells refreshViews to
                // keep the view's own text colour. No cancel-outside value is written, so
                // cancelOutside keeps its default of true.
                arguments = Bundle().apply {
                    putString(ARG_CONTENT, content)
                    putString(ARG_CONFIRM_TEXT, confirmedText)
                    putInt(ARG_CONFIRM_COLOR_RES_ID, confirmColorResId)
                    putInt(ARG_CONTENT_COLOR_RES_ID, contentTextColor)
                    putFloat(ARG_CONTENT_SIZE, contentTextSizeSp)
                    putBoolean(ARG_HANDLE_BACK_PRESSED, handleBackPress)
                }
            }

        /**
         * @param  confirmColorRedId 用于确认按钮文字的显示
         * @param contentTextSizeSp sp
         */
        fun showOnce(
            fm: FragmentManager,
            content: String = "",
            confirmedText: String = getStringOrEmpty(StringResourceIds.CONFORMED_BUTTON),
            @ColorRes confirmColorRedId: Int = ColorIds.dialog_bottom_confirm_text_color,
            confirmListener: View.OnClickListener? = null,
            contentTextSizeSp: Float = 0f,
            @ColorRes contentTextColorResId: Int = ColorIds.dialog_bottom_content_text_color,
            contentListener: View.OnClickListener? = null,
            cancelListener: View.OnClickListener? = null,
            handleBackPress: Boolean = false,
            isCancelable: Boolean = true,
        ) {
            // Returns early when any fragment already holds the class-name tag, so a second call
            // while one is showing creates nothing.
            if (fm.findFragmentByTag(TextConfirmedDialog::class.java.simpleName) != null) {
                return
            }
            val dialog =
                newInstance(
                    content,
                    confirmedText,
                    confirmColorRedId,
                    contentTextSizeSp,
                    contentTextColorResId,
                    handleBackPress
                ).apply {
                    this.isCancelable = isCancelable
                    // Listeners go on the instance rather than into arguments, so a dialog the
                    // system recreates has none, and its cancel button falls back to
                    // dismissWithCheck.
                    this.confirmListener = confirmListener
                    this.cancelListener = cancelListener
                    this.contentClickListener = contentListener
                }
            dialog.showDialogIfNotShown(fm, TextConfirmedDialog::class.java.simpleName)
        }

        /**
         * Closes whatever DialogFragment holds the class-name tag, allowing state loss; does
         * nothing when no such fragment exists.
         */
        fun dismiss(fm: FragmentManager) {
            val tag = TextConfirmedDialog::class.java.simpleName
            val fragment = fm.findFragmentByTag(tag)
            if (fragment is DialogFragment) {
                fragment.dismissAllowingStateLoss()
            }
        }
    }

    lateinit var binding: ChatInfoDeleteDialogBinding
    private var content: String = ""
    private var confirmedText: String = ""
    private var confirmColorResId: Int = ThemeUtils.getColor(ColorIds.primary_text_color)
    private var contentTextSizeSp: Float = 0.0f
    /**
     * -1 marks that there is no content colour resource, and refreshViews then keeps the layout's
     * colour.
     */
    private var contentTextColorResId: Int = -1
    private var handleBackPress: Boolean = false
    /**
     * Resolved colours from the secondary constructor; when non-null they take precedence over the
     * matching resource id.
     */
    private var confirmColor: Int? = null
    private var contentTextColor: Int? = null
    private var cancelOutside: Boolean = true

    var confirmListener: View.OnClickListener? = null
    var cancelListener: View.OnClickListener? = null
    var contentClickListener: View.OnClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            content = it.getString(ARG_CONTENT, "")
            confirmedText = it.getString(ARG_CONFIRM_TEXT, "")
            confirmColorResId = it.getInt(ARG_CONFIRM_COLOR_RES_ID, ColorIds.dialog_bottom_confirm_text_color)
            contentTextSizeSp = it.getFloat(ARG_CONTENT_SIZE, 0f)
            contentTextColorResId = it.getInt(ARG_CONTENT_COLOR_RES_ID, ColorIds.dialog_bottom_content_text_color)
            handleBackPress = it.getBoolean(ARG_HANDLE_BACK_PRESSED, false)
            // containsKey is checked because getInt returns 0 for a missing key, and 0 is itself a
            // valid colour.
            if (it.containsKey(ARG_CONFIRM_COLOR)) confirmColor = it.getInt(ARG_CONFIRM_COLOR)
            if (it.containsKey(ARG_CONTENT_COLOR)) contentTextColor = it.getInt(ARG_CONTENT_COLOR)
            cancelOutside = it.getBoolean(ARG_CANCEL_OUTSIDE, true)
        }
        handleEvent()
    }

    private fun handleEvent() {
        observeEvent("event_theme_switched", Boolean::class.java) {
            onThemeSwitched(it)
        }
    }

    private fun onThemeSwitched(boolean: Boolean?) {
        // A null payload is ignored; true and false both trigger a refresh.
        boolean ?: return
        refreshViews()
    }

    override fun initView(inflater: LayoutInflater): View {
        binding = ChatInfoDeleteDialogBinding.inflate(inflater)
        refreshViews()
        handleBackPressed()
        // Only a false value changes the dialog; true leaves whatever outside-touch setting
        // handleBackPressed or the base class applied.
        if (!cancelOutside) dialog?.setCanceledOnTouchOutside(false)
        return binding.root
    }

    /**
     * Reads binding, so initView must have inflated it first. Example: built by newInstance with
     * contentTextColor -1, the confirm colour comes from ThemeUtils.getColor(confirmColorResId)
     * and the content keeps its layout colour. Built by the secondary constructor, the given
     * confirm colour is used as is.
     */
    private fun refreshViews() {
        binding.tvDialogDeleteConfirm.apply {
            text = confirmedText
            setTextColor(confirmColor ?: ThemeUtils.getColor(confirmColorResId))
        }
        binding.tvDialogDeleteText.apply {
            text = content
            if (contentTextSizeSp != 0f) {
                // A textSize set this way is in sp; 0 keeps the size from the layout.
                textSize = contentTextSizeSp
            }
            val textColor = contentTextColor
            if (textColor != null) {
                setTextColor(textColor)
            } else if (contentTextColorResId != -1) {
                setTextColor(ThemeUtils.getColor(contentTextColorResId))
            }
            // The content listener is attached only when present, while the confirm listener below
            // is set even when null, which clears any earlier one.
            contentClickListener?.let { setOnClickListener(it) }
        }
        binding.tvDialogDeleteConfirm.setOnClickListener(confirmListener)
        binding.tvDialogCancel.apply {
            // Without a cancel listener, cancel closes the dialog through dismissWithCheck. A
            // supplied listener replaces that behaviour and must close the dialog itself if
            // needed.
            if (cancelListener == null) {
                setOnClickListener {
                    dismissWithCheck()
                }
            } else {
                setOnClickListener(cancelListener)
            }
        }
    }

    /** Shows this dialog under tag unless a fragment is already there. */
    fun showOnce(fm: FragmentManager, tag: String) {
        if (fm.findFragmentByTag(tag) != null) return
        showDialogIfNotShown(fm, tag)
    }

    @Deprecated("Use dismissWithTryCatch instead")
    override fun dismiss() {
        super.dismiss()
    }

    /**
     * Calls the deprecated dismiss override and logs any exception instead of rethrowing it, so a
     * failed close does not stop the caller.
     */
    private fun dismissWithTryCatch() {
        try {
            dismiss()
        } catch (e: IllegalArgumentException) {
            Logger.logError(e)
        } catch (e: Exception) {
            Logger.logError(e)
        }
    }

    /**
     * This does nothing while the dialog is not visible. context must be a ContextWrapper. When
     * context itself or its base context is an Activity, dismissal is skipped if that Activity is
     * finishing or destroyed; any other base context dismisses directly.
     */
    fun dismissWithCheck() {
        if (isVisible) {
            val activity = context as? Activity ?: (context as ContextWrapper).baseContext
            if (activity is Activity) {
                // 判断 activity 是否存活
                if (!activity.isFinishing && !activity.isDestroyed) {
                    dismissWithTryCatch()
                }
            } else {
                dismissWithTryCatch()
            }
        }
    }

    /**
     * When handleBackPress is set, neither back nor an outside touch can cancel the dialog. The
     * key listener returns false, so key events still reach normal handling, which does not cancel
     * a non-cancellable dialog. Otherwise the base class decides.
     */
    override fun handleBackPressed() {
        if (handleBackPress) {
            dialog?.setCancelable(false)
            dialog?.setCanceledOnTouchOutside(false)
            dialog?.setOnKeyListener { _, _, _ -> return@setOnKeyListener false }
        } else {
            super.handleBackPressed()
        }
    }
}
