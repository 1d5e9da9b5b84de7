/*
 * Highlights the part of the post editor's text that goes past a limit of 600, measured with
 * getTrimmedLength, and clears that highlight once the text is back within the limit. On every
 * change the watcher saves the cursor end and refreshes the send button, then rewrites the editor
 * content with or without a red background span. setText fires this same watcher again, so each
 * branch detaches the listener before rewriting and reattaches it afterwards, restoring the saved
 * cursor in between.
 */
package com.jalberio.im.component.feed.helper

import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.BackgroundColorSpan
import app.res2.ColorIds
import com.jalberio.im.component.feed.activity.FeedNewPostActivity
import com.jalberio.im.component.utils.extension.getTrimmedLength
import com.jalberio.im.component.utils.extension.safeSubstring

class CharLimitWatcher(
    private val activity: FeedNewPostActivity,
    private val helper: FeedNewPostInitHelper,
) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {}
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // 记录当前光标位置
        activity.keyboardHelper.saveSelection(activity.postEdit.selectionEnd)
        helper.refreshSendButton()

        val originalText = activity.postEdit.text
        val trimmedLength = getTrimmedLength(originalText)

        if (trimmedLength > 600) {
            // 文本超过限制，高亮超出部分
            var end = activity.postEdit.text.length
            // The loop shrinks end from the full length until the prefix measures 600 or less. For
            // example, if the whole text measures 605, end stops at the longest prefix whose
            // trimmed length is within 600.
            while (getTrimmedLength(activity.postEdit.text.safeSubstring(0, end)) > 600) {
                end--
            }

            // start is the index reached by stepping end code points from index 0, and it marks
            // where the highlighted excess begins.
            val start = activity.postEdit.text.toString().offsetByCodePoints(0, end)
            // Returning here leaves the listener attached and the existing spans untouched.
            if (start >= activity.postEdit.text.length) {
                return
            }

            activity.postEdit.removeTextChangedListener(this)

            // 移除所有现有的背景色span并高亮超出部分
            val spannable = activity.postEdit.text
            // Every BackgroundColorSpan is dropped in this branch, whatever its color, so only the
            // new red span remains.
            val original = spannable.getSpans(0, activity.postEdit.text.length, BackgroundColorSpan::class.java)
            if (!original.isNullOrEmpty()) {
                for (span in original) {
                    spannable.removeSpan(span)
                }
            }
            
            // 重新设置超出部分的高亮
            val spannableString = SpannableStringBuilder(spannable)
            spannableString.setSpan(
                BackgroundColorSpan(activity.getColor(ColorIds.red_error_f31629_alpha_50)),
                start,
                activity.postEdit.text.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            // setText replaces the content with the rebuilt copy, and the selection saved at the
            // top of this method puts the cursor back.
            activity.postEdit.setText(spannableString)
            activity.postEdit.setSelection(activity.keyboardHelper.savedSelection())
            activity.postEdit.addTextChangedListener(this)
        } else {
            // 文本在限制范围内，移除高亮
            activity.postEdit.removeTextChangedListener(this)

            val spannable = activity.postEdit.text
            
            // 查找并移除背景色span
            val backgroundSpans = spannable.getSpans(0, activity.postEdit.text.length, BackgroundColorSpan::class.java)
            if (!backgroundSpans.isNullOrEmpty()) {
                // 检查是否需要清除背景色（只有在之前设置为超出颜色时）
                val needsClear = backgroundSpans.any { span ->
                    span.backgroundColor == activity.getColor(ColorIds.red_error_f31629_alpha_50)
                }
                if (needsClear) {
                    for (span in backgroundSpans) {
                        if (span.backgroundColor == activity.getColor(ColorIds.red_error_f31629_alpha_50)) {
                            spannable.removeSpan(span)
                        }
                    }
                    // 重建干净的Spannable
                    val cleanSpannable = SpannableStringBuilder(spannable)
                    activity.postEdit.setText(cleanSpannable)
                }
            }

            // These two steps run whether or not any span was cleared.
            activity.postEdit.setSelection(activity.keyboardHelper.savedSelection())
            activity.postEdit.addTextChangedListener(this)
        }
    }
}
