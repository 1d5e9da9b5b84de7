/*
 * Installs InputFilters on an EditText that cap its text by UTF-8 byte count rather than character
 * count. Each filter adds the size of the text left after removing the replaced range dstart..dend
 * to the size of the incoming text, then accepts, rejects or trims the input. getCharCount gives
 * the same byte measure for a finished string.
 */
package com.jalberio.im.component.profile

import android.text.InputFilter
import android.text.Spanned
import android.widget.EditText
import app.res2.StringResourceIds
import com.jalberio.im.component.utils.extension.getStringOrEmpty
import com.jalberio.im.component.utils.extension.toUtf8ByteArray
import com.jalberio.im.component.utils.extension.toast

object EditTextFilter {

    fun limit(editText: EditText, maxLength: Int,  toast : String = "") {

        // Assigning filters replaces any filters already set on the view, so calling limit and
        // limitSilent on the same EditText does not combine them; the last call wins.
        editText.filters = arrayOf<InputFilter>(
            InputFilter { source, _, _, dest, dstart, dend ->
                val destSize = dest.toString().removeRange(dstart, dend).toUtf8ByteArray().size
                val sourceSize = source.toString().toUtf8ByteArray().size
                // Example with maxLength 10: 8 remaining bytes plus a 3-byte character gives 11,
                // so the input is dropped by returning an empty string. A toast is shown, with the
                // default name-too-long message when no text was passed.
                if (destSize + sourceSize > maxLength) {
                    if(toast.isEmpty()) {
                        toast(StringResourceIds.NAME_IS_TOO_LONG.getStringOrEmpty())
                    } else {
                        toast(toast)
                    }
                    ""

                } else {
                    source
                }
            }

        )
    }

    fun limitSilent(editText: EditText, maxLength: Int) {

        editText.filters = arrayOf<InputFilter>(
            InputFilter { source, _, _, dest, dstart, dend ->
                val destSize = dest.toString().removeRange(dstart, dend).toUtf8ByteArray().size
                val sourceSize = source.toString().toUtf8ByteArray().size
                val sum = sourceSize + destSize

                // Input is dropped silently when other text remains; only input into an otherwise
                // empty field, such as a paste, is trimmed to fit.
                if (sum > maxLength && destSize > 0) {
                    ""
                } else if (sum > maxLength && destSize == 0) {

                    // Trim the input until its UTF-8 size fits the limit
                    var str = source.subSequence(0, maxLength.coerceAtMost(source.length)).toString()

                    // Starts from at most maxLength chars, since each char takes at least one
                    // byte, then removes trailing chars until the text fits. Example: with limit
                    // 4, pasted 你好 (6 bytes) becomes 你 (3 bytes).
                    while(str.toUtf8ByteArray().size > maxLength) {
                        str = str.subSequence(0, str.length -1) as String
                    }
                    str

                } else {
                    source
                }
            }
        )
    }

    /**
     * Uses the same byte measure the filters compare against maxLength, so a displayed counter
     * agrees with the limit.
     */
    fun getCharCount(str : String) : Int {
        if (str.isEmpty()){
            return 0
        }
        return str.toUtf8ByteArray().size
    }
}
