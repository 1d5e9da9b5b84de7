/*
 * Builds InputFilters that cap an EditText's text by the length toLengthBytes reports instead of
 * its character count. One filter trims or rejects the inserted text silently; the other rejects
 * the whole insertion and shows a toast. Both apply methods replace the EditText's existing
 * filters with their single filter.
 */
package com.jalberio.im.component.profile;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import app.res2.StringResourceIds;

import com.jalberio.im.component.utils.extension.ComponentExtKt;

/**
 * Input filters that limit the encoded length of an EditText's text.
 */
public final class InputLengthFilter {

    public static final InputLengthFilter INSTANCE = new InputLengthFilter();

    /**
     * Length is measured with toLengthBytes rather than in characters. dest is counted without
     * the replaced range dstart..dend, so that text does not count toward maxLen.
     */
    public static CharSequence filterLength(int maxLen, CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String destAfter = dest.toString().substring(0, dstart) + dest.toString().substring(dend);
        int length = ComponentExtKt.toLengthBytes(destAfter).length;
        String src = source.toString();
        int lengthTotal = length + ComponentExtKt.toLengthBytes(src).length;
        // Returning an empty string rejects the insertion. That happens whenever text outside the
        // replaced range remains and the total exceeds maxLen. The whole source is measured, not
        // just start..end.
        if (lengthTotal > maxLen && length > 0) {
            return "";
        } else if (lengthTotal > maxLen && length == 0) {
            source = source.subSequence(0, Math.min(maxLen, source.length())).toString();
            while (ComponentExtKt.toLengthBytes(source.toString()).length > maxLen) {
                source = source.subSequence(0, source.length() - 1).toString();
            }
        }
        return source;
    }

    public static void applyLengthFilter(EditText text, int maxLen) {
        text.setFilters(new InputFilter[]{(source, start, end, dest, dstart, dend) ->
                filterLength(maxLen, source, start, end, dest, dstart, dend)});
    }

    public static CharSequence filterLengthWithToast(int maxLen, String toast, CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String destAfter = dest.toString().substring(0, dstart) + dest.toString().substring(dend);
        int lengthTotal = ComponentExtKt.toLengthBytes(destAfter).length + ComponentExtKt.toLengthBytes(source.toString()).length;
        if (lengthTotal > maxLen) {
            // An empty toast falls back to the name-too-long string resource.
            if (toast.length() <= 0) {
                toast = ComponentExtKt.getResString(StringResourceIds.NAME_IS_TOO_LONG);
            }
            ComponentExtKt.showToast(toast, false);
            return "";
        }
        return source;
    }

    public static void applyLengthFilterWithToastDefault(InputLengthFilter inputLengthFilter, EditText editText, int maxLen, String toast, int defaultMask, Object marker) {
        // Follows Kotlin's default-argument pattern: bit 4 in the mask replaces toast with an
        // empty string, which later selects the default message.
        if ((defaultMask & 4) != 0) {
            toast = "";
        }
        inputLengthFilter.applyLengthFilterWithToast(editText, maxLen, toast);
    }

    public static void applyLengthFilterWithToast(EditText text, int maxLen, String toast) {
        text.setFilters(new InputFilter[]{(source, start, end, dest, dstart, dend) ->
                filterLengthWithToast(maxLen, toast, source, start, end, dest, dstart, dend)});
    }


}
