/*
 * Maps ISO 639 language codes. iso3ToIso2 turns a three-letter code into the two-letter code of
 * the first available Locale with that code, and nativeNames gives each two-letter code's name
 * written in that language.
 */
package com.jalberio.im.component.utils

import java.util.Locale

object LanguageNames{
    /**
     * Null, empty or unmatched input gives "". For example, "chi" is rewritten to "zho" before the
     * search and so resolves to "zh".
     */
    fun iso3ToIso2(iso3: String?): String {
        if (iso3.isNullOrEmpty()) return ""
        if (iso3 == "und") return "und" // undefined
        // Locale reports the terminological code "zho" rather than "chi"
        val convertedIso3 = if (iso3 == "chi") "zho" else iso3
        // Any exception from the locale scan becomes null, and orEmpty turns that into "".
        return runCatching {
            Locale.getAvailableLocales().find { it.isO3Language == convertedIso3 }?.language
        }.getOrNull().orEmpty()
    }
    /**
     * Keys are two-letter codes like those iso3ToIso2 returns, so its result can be looked up here
     * directly; "und" and unlisted codes have no entry.
     */
    var nativeNames= hashMapOf(
        "ar" to "العربية",
        "bg" to "български",
        "ca" to "català",
        "zh" to "中文",
        "hr" to "hrvatski",
        "da" to "dansk",
        "nl" to "Nederlands",
        "en" to "English",
        "et" to "eesti",
        "fi" to "suomi",
        "fr" to "français",
        "de" to "Deutsch",
        "el" to "Ελληνικά",
        "hu" to "magyar",
        "is" to "íslenska",
        "hi" to "हिन्दी",
        "it" to "italiano",
        "ja" to "日本語",
        "ko" to "한국어",
        "lv" to "latviešu",
        "lt" to "lietuvių",
        "mt" to "malti",
        "no" to "norsk",
        "pl" to "polski",
        "pt" to "português",
        "ro" to "română",
        "ru" to "русский",
        "sr" to "српски",
        "sk" to "slovenčina",
        "sl" to "slovenščina",
        "es" to "español",
        "sv" to "svenska",
        "th" to "ไทย",
        "tr" to "Türkçe",
        "uk" to "українська",
        "vi" to "tiếng Việt",
    )
}
