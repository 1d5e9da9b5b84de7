package com.jalberio.im.component.universe

import android.text.TextUtils
import top.zibin.luban.CompressionPredicate
import java.util.Locale

// Accepts only non-empty paths that do not point to a GIF.
object NotGifFilter : CompressionPredicate {

    override fun apply(path: String?): Boolean {
        if (TextUtils.isEmpty(path)) {
            return false
        }

        // Lowercasing with Locale.ROOT makes ".GIF" and ".Gif" match too, whatever the device
        // locale.
        val lowerCase = path!!.lowercase(Locale.ROOT)
        if (lowerCase.endsWith(".gif")) {
            return false
        }
        return true
    }

}
