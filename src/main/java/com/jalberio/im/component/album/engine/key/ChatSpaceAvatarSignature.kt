/*
 * Keys a chat space avatar in Glide by session id, greeting and session timestamp joined by
 * hyphens at construction, e.g. 5, "hi", 200 give "5-hi-200"; that string drives the disk digest,
 * equals and hashCode.
 */
package com.jalberio.im.component.album.engine.key

import com.jalberio.im.component.utils.extension.stringToUtf8Bytes

import com.bumptech.glide.load.Key

import java.security.MessageDigest

class ChatSpaceAvatarSignature(val sessionId: Int, val greeting: String, val sessionTimestamp: Long) : Key {
    var currentVersion: String = "${sessionId}-${greeting}-${sessionTimestamp}"

    var sb: StringBuilder = StringBuilder()
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // Clearing the reused builder keeps text from an earlier call out of this digest.
        sb.setLength(0)
        sb.append(currentVersion)
        val data = sb.toString().stringToUtf8Bytes()
        messageDigest.update(data, 0, data.size)
    }

    override fun equals(other: Any?): Boolean {
        if (other == null) {
            return false
        }
        if (other is ChatSpaceAvatarSignature) {
            return other.currentVersion == currentVersion
        }
        return false
    }

    override fun hashCode(): Int {
        return currentVersion.hashCode()
    }
}
