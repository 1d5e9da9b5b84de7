/*
 * Keys an avatar in Glide by an integer id plus a time: currentVersion fixes the id and
 * construction time for equals and hashCode, while updateDiskCacheKey digests the id with the time
 * of each call, e.g. id 4 at 1000 ms digests "4-1000".
 */
package com.jalberio.im.component.album.engine.key

import com.jalberio.im.component.utils.extension.stringToUtf8Bytes

import com.bumptech.glide.load.Key

import java.security.MessageDigest

class UserIndexAvatarSignature(val id: Int) : Key {
    var currentVersion: String = "${id}-${System.currentTimeMillis()}"
    var sb: StringBuilder = StringBuilder()
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // Clearing the field-held builder stops earlier ids and times from carrying into this
        // digest.
        sb.setLength(0)
        sb.append(id)
        // The current time makes every disk cache key different.
        sb.append("-${System.currentTimeMillis()}")
        val data = sb.toString().stringToUtf8Bytes()
        messageDigest.update(data, 0, data.size)
    }

    override fun equals(other: Any?): Boolean {
        if (other == null) {
            return false
        }
        if (other is UserIndexAvatarSignature) {
            return other.currentVersion == currentVersion
        }
        return false
    }

    override fun hashCode(): Int {
        return currentVersion.hashCode()
    }
}
