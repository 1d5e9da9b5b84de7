/*
 * Shows a dialog whose text may contain <a>…</a> markers. The markers are removed, and the text
 * they enclosed becomes a link that opens the media data settings screen and closes the dialog.
 * initView inflates the layout and then calls applyLinks, which needs rootView already set to find
 * the title view.
 */
package com.jalberio.im.component.chat.dialog

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.jalberio.im.component.commonui.dialog.CommonAlertDialogFragment
import com.jalberio.im.component.setting.MediaDataSettingActivity
import com.jalberio.im.component.utils.extension.ThemeUtils
import app.res2.ColorIds
import app.res2.LayoutRes2
import app.res2.ResourceIds

class ChatMediaAePromptDialog(private val content: String) : CommonAlertDialogFragment() {

    private var titleView: TextView? = null
    private var rootView: View? = null

    override fun initView(inflater: LayoutInflater): View {
        rootView = layoutInflater.inflate(LayoutRes2.dialog_chat_media_ae_prompt, null)
        titleView = rootView?.findViewById(ResourceIds.title)
        applyLinks(content)
        return rootView!!
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState)
    }

    /**
     * 解析<a></a> 标签, 用于点击跳转媒体设置页
     */
    fun applyLinks(htmlText: String) {
        // The tag regex strips both opening and closing markers, while the lookaround regex
        // captures only the text between a pair, matching lazily so each pair is found separately.
        val tagRegex = Regex("</?a>")
        val linkTextRegex = Regex("(?<=<a>)(.*?)(?=</a>)")
        val result = tagRegex.replace(htmlText, "")

        val matchedResults = linkTextRegex.findAll(htmlText)

        val spannableStringBuilder = SpannableStringBuilder(result)

        // Example: for "Go to <a>settings</a> now" the match starts at 9, and the prefix "Go to
        // <a>" shrinks to 6 characters. The span therefore covers 6 to 14, exactly "settings" in
        // "Go to settings now".
        matchedResults.forEach {
            // The start is the match position in the original, less the tag characters before it.
            val start = tagRegex.replace(htmlText.substring(0, it.range.first), "").length
            val end = start + it.value.length
            spannableStringBuilder.setSpan(LinkClickableSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        rootView?.findViewById<TextView>(ResourceIds.title)?.run {
            // LinkMovementMethod is what routes taps to the ClickableSpan, and the transparent
            // highlight hides the selection colour on press.
            highlightColor = Color.TRANSPARENT
            movementMethod = LinkMovementMethod.getInstance()
            text = spannableStringBuilder
        }
    }


    /**
     * An inner class, so onClick can use the fragment to start the activity and dismiss it;
     * dismissAllowingStateLoss closes the dialog even if the fragment's state has already been
     * saved.
     */
    inner class LinkClickableSpan : ClickableSpan() {
        override fun onClick(widget: View) {
            startActivity(Intent(requireActivity(), MediaDataSettingActivity::class.java))
            dismissAllowingStateLoss()
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = ThemeUtils.getColor(ColorIds.high_light_link_text_msg)
            ds.isUnderlineText = false // Remove the underline for clickable text
        }
    }

}
