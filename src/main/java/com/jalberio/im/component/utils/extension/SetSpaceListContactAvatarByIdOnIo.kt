/*
 * Fetches a contact's avatar bytes and stores them in the user data cache, under a file name built
 * from the MD5 of their base64 form. Missing bytes and default generated images are skipped. The
 * first function only writes the file; the second also returns it through two Ref holders. Both
 * stop early for a killed process and log every exception.
 */
package com.jalberio.im.component.utils.extension

import logging.Logger
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.FileCacheManager

suspend fun setSpaceListContactAvatarByIdOnIo(
    accountId: Int?
) {
    
    if (AppStatusManager.isProcessKilled) {
        return
    }
    val correspondentAvatarData = try {
        // A null accountId throws here and is logged like a fetch failure, returning before any
        // file work.
        fetchContactAvatar(accountId!!)
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.e(
            e.message ?: ""
        )
        return
    }
    try {
        if (!correspondentAvatarData.hasNonNullBytes()) {
            return
        }
        if(correspondentAvatarData!!.isDefaultGeneratedImage()){
            return
        }
        // The cache file name is derived from the avatar content
        val path = FileCacheManager.getUserDataFile(accountId!!,"avatar_" + correspondentAvatarData!!.base64EncodeDefault().md5()+".webp")
        // Because the name follows the content, an existing file already holds these bytes and is
        // not rewritten.
        val exists = path.exists()
        Logger.d("job is null outSide path:["+path.absolutePath+"] exists:["+exists+"]")
        if (!exists) {
            path.let {
                it.writeBytes(correspondentAvatarData!!)
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.e(
            e.message ?: ""
        )
    }
}

/**
 * Writes [contactId]'s avatar into its cache file the same way and hands that file to both refs;
 * a missing or default generated avatar leaves them unset.
 */
suspend fun fetchSpaceListAvatarFile(
    objectRef: kotlin.jvm.internal.Ref.ObjectRef<java.io.File>,
    contactId: Int,
    avatarFile: kotlin.jvm.internal.Ref.ObjectRef<java.io.File>
) {
    if (AppStatusManager.isProcessKilled()) return
    try {
        val bytes = fetchContactAvatar(contactId)
        if (!bytes.hasNonNullBytes() || bytes!!.isDefaultGeneratedImage()) return
        val file = FileCacheManager.getUserDataFile(contactId, "avatar_" + bytes.base64EncodeDefault().md5() + ".webp")
        if (!file.exists()) file.writeBytes(bytes)
        // Both refs get the file even when it already existed and nothing was written.
        objectRef.element = file
        avatarFile.element = file
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.e(e.message ?: "")
    }
}
