/*
 * Feeds the preview string alone into Glide's disk cache digest; without an equals or hashCode
 * override, only the same instance compares equal.
 */
package com.jalberio.im.component.album.engine.key

import com.jalberio.im.component.utils.extension.stringToUtf8Bytes

import com.bumptech.glide.load.Key

import java.security.MessageDigest

class MessageImageSignature(val preview: String) : Key {
    var sb: StringBuilder = StringBuilder()
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        sb.setLength(0)
        sb.append(preview)
        val data = sb.toString().stringToUtf8Bytes()
        messageDigest.update(data, 0, data.size)
    }
}
