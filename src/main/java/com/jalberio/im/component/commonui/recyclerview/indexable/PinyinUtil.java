package com.jalberio.im.component.commonui.recyclerview.indexable;

import android.icu.text.Transliterator;

import java.text.Normalizer;

/** Latin spelling of names (Han characters as pinyin) for A-Z indexing. */
public final class PinyinUtil {
    private static Transliterator toLatin;
    private static boolean tried;

    private PinyinUtil() {
    }

    private static synchronized Transliterator latin() {
        if (!tried) {
            tried = true;
            try {
                toLatin = Transliterator.getInstance("Any-Latin; Latin-ASCII");
            } catch (Throwable ignored) {
                toLatin = null;
            }
        }
        return toLatin;
    }

    /** The text spelled in Latin letters, upper case, accents dropped; "" for null. */
    public static String getPingYin(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        String s = text;
        Transliterator t = latin();
        if (t != null) {
            try {
                s = t.transliterate(s);
            } catch (Throwable ignored) {
                s = text;
            }
        }
        s = Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        return s.trim().toUpperCase(java.util.Locale.ROOT);
    }

    /** True when the text starts with a letter A-Z (such rows go under their letter, others under "#"). */
    public static boolean matchingLetter(String text) {
        if (text == null || text.isEmpty()) {
            return false;
        }
        char c = Character.toUpperCase(text.charAt(0));
        return c >= 'A' && c <= 'Z';
    }

    /** True when the text starts with a digit 0-9. */
    public static boolean matchingNumber(String text) {
        return text != null && !text.isEmpty() && text.charAt(0) >= '0' && text.charAt(0) <= '9';
    }

    /** The index letter of a text: its first Latin letter, or "#". */
    public static String indexLetter(String text) {
        String py = getPingYin(text);
        return matchingLetter(py) ? py.substring(0, 1) : "#";
    }
}
