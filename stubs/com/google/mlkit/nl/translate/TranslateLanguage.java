// Stand-in for ML Kit's TranslateLanguage (ML Kit is not served on Maven Central): the language codes on-device translation offers.
package com.google.mlkit.nl.translate;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class TranslateLanguage {

    public static final String ENGLISH = "en";

    private static final List<String> ALL = Collections.unmodifiableList(Arrays.asList(
            "af", "ar", "be", "bg", "bn", "ca", "cs", "cy", "da", "de", "el", "en", "eo", "es", "et",
            "fa", "fi", "fr", "ga", "gl", "gu", "he", "hi", "hr", "ht", "hu", "id", "is", "it", "ja",
            "ka", "kn", "ko", "lt", "lv", "mk", "mr", "ms", "mt", "nl", "no", "pl", "pt", "ro", "ru",
            "sk", "sl", "sq", "sv", "sw", "ta", "te", "th", "tl", "tr", "uk", "ur", "vi", "zh"));

    private TranslateLanguage() {
    }

    public static List<String> getAllLanguages() {
        return ALL;
    }

    /** The code for a BCP-47 tag ("pt-BR" gives "pt"), or null when the language is not offered. */
    public static String fromLanguageTag(String tag) {
        if (tag == null) return null;
        String language = tag.split("[-_]")[0].toLowerCase(java.util.Locale.ROOT);
        if ("iw".equals(language)) language = "he";
        if ("in".equals(language)) language = "id";
        if ("nb".equals(language)) language = "no";
        return ALL.contains(language) ? language : null;
    }
}
