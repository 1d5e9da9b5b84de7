/*
 * Keys a list avatar in Glide by peer id and session timestamp joined at construction, e.g. 7 and
 * 1000 give "7-1000"; the disk digest, equals and hashCode share that string.
 */
package com.jalberio.im.component.album.engine.key

import com.jalberio.im.component.utils.extension.stringToUtf8Bytes

import com.bumptech.glide.load.Key

import java.security.MessageDigest

class ListAvatarSignature(val peerId: Int, val sessionTimestamp: Long) : Key {
    var currentVersion: String = "${peerId}-${sessionTimestamp}"
    var sb: StringBuilder = StringBuilder()
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // Emptying the reused builder keeps each digest to just currentVersion.
        sb.setLength(0)
        sb.append(currentVersion)
        val data = sb.toString().stringToUtf8Bytes()
        messageDigest.update(data, 0, data.size)
    }

    override fun equals(other: Any?): Boolean {
        if (other == null) {
            return false
        }
        if (other is ListAvatarSignature) {
            // Other key types never match, even with the same text.
            return other.currentVersion == currentVersion
        }
        return false
    }

    override fun hashCode(): Int {
        return currentVersion.hashCode()
    }
}
