/*
 * Android InputFilter for a decimal field that drops edits which would put a redundant zero at the
 * front. It returns an empty string to reject an edit and source to accept it.
 */
package app.util

import android.text.InputFilter
import android.text.Spanned

class DecimalInputFilter : InputFilter {
    /**
     * For example, with dest "0", typing "5" at position 1 is rejected, so "05" never forms, while
     * "." is accepted and gives "0.".
     */
    override fun filter(source: CharSequence,
                        start: Int,
                        end: Int,
                        dest: Spanned,
                        dstart: Int,
                        dend: Int): CharSequence? {
        // 保证第一位不为0
        return if (dest.indexOf(".") > 1 && source == "0" && dend == 0) {
            ""
        } else if (dest.startsWith("0") && source != "." && dend == 1) {
            ""
        } else if (dest.startsWith("0.") && dend == 1) {
            ""
        } else if (dest.startsWith("0.") && source == "0" && dstart < dest.indexOf(".")) {
            ""
        } else if (!dest.startsWith("0.") && dest.startsWith("0") && source == "0") {
            ""
        } else {
            source
        }
    }
}
