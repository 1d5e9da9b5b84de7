/*
 * Lets keyboards insert images directly into the field: each new input connection advertises image
 * MIME types and is wrapped so committed content URIs reach onCommitContent. With no listener set,
 * content is still accepted but dropped.
 */
package com.jalberio.im.component.commonui.edittext

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import androidx.core.view.inputmethod.EditorInfoCompat
import androidx.core.view.inputmethod.InputConnectionCompat
import appcompat.widget.SkinCompatEditText

class MessageEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SkinCompatEditText(context, attrs) {

    var onCommitContent: ((Uri) -> Unit)? = null

    override fun onCreateInputConnection(editorInfo: EditorInfo): InputConnection? {
        // Without a base connection there is nothing to wrap, so image input is not offered.
        val ic = super.onCreateInputConnection(editorInfo) ?: return null
        EditorInfoCompat.setContentMimeTypes(
            editorInfo,
            arrayOf("image/*")
        )
        val callback = InputConnectionCompat.OnCommitContentListener { inputContentInfo, flags, _ ->
            if (flags and InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION != 0) {
                try {
                    inputContentInfo.requestPermission()
                } catch (e: Exception) {
                    return@OnCommitContentListener false
                }
            }

            onCommitContent?.invoke(inputContentInfo.contentUri)

            true
        }
        return InputConnectionCompat.createWrapper(ic, editorInfo, callback)
    }
}
