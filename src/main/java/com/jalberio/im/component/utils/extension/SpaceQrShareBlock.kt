/*
 * Fills two out-parameters for a space share screen: a Bitmap decoded from the sharing image path,
 * and an invite link built from the space's invite key. Any exception is logged and leaves
 * whatever values were already set.
 */
package com.jalberio.im.component.utils.extension

import android.graphics.Bitmap
import com.jalberio.im.component.utils.AppStatusManager
import logging.Logger
import kotlin.jvm.internal.Ref

/**
 * 获取圈子分享二维码Bitmap和邀请链接
 * @param spaceId 圈子ID
 * @param path 二维码Bitmap ObjectRef
 * @param qrLink 邀请链接 ObjectRef
 */
suspend fun shareSpaceQrLink(
    path: Ref.ObjectRef<Bitmap?>,
    spaceId: Int,
    qrLink: Ref.ObjectRef<String>
) {
    if (AppStatusManager.isProcessKilled()) return
    try {
        path.element = android.graphics.BitmapFactory.decodeFile(getCommunitySharingBitmap(spaceId))
        // The link is cleared before the key lookup, so an empty key, or a failure during the
        // lookup, leaves an empty link rather than an old one.
        qrLink.element = ""
        getCommunityInviteKey(spaceId).takeIf { it.isNotEmpty() }?.let {
            run {
                // With invite key "k1", the link becomes the base URL followed by "?g=k1".
                qrLink.element = getInviteBaseUrl() + "?g=$it"
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.error(e.message ?: "")
    }
}
