/*
 * Loads an avatar file into an ImageView as a bitmap through Glide, bounded to 70 dp and keyed by
 * the file's absolute path, and returns the target Glide was given. When the loaded bitmap belongs
 * to the own peer and both a user name and a uid are known, the bitmap is compressed to WebP and
 * base64-encoded. A coroutine on the app scope's IO dispatcher then sends it as the profile
 * avatar, with a signature over the same fields. A killed process or any failure while building
 * the request yields null, and upload errors are only logged.
 */
package com.jalberio.im.component.utils.extension

import logging.Logger
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.signature.ObjectKey
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import app.wallet.api.WalletManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.AppStatusManager
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.LoginRepository

/**
 * A null senderId skips the upload check. requestOptionsFactory is applied after the size,
 * downsample and disk settings, so any of those it sets win over the ones above.
 */
fun setContactAvatarOnMain(
    avatar: ImageView,
    path: File,
    requestOptionsFactory: RequestOptions,
    senderId: Int?
): Target<Bitmap>? {
    
    // Returns null before any request starts, the same value the error path gives.
    if (AppStatusManager.isProcessKilled) {
        return null
    }
            try {
                // The file is already on disk, so Glide writes no disk copy, but the memory cache
                // stays on. The signature adds the absolute path to the cache key, so files at
                // different paths never share a cached bitmap. AT_MOST keeps the decoded size
                // within the 70 dp square.
                return  Glide.with(avatar.context)
                    .asBitmap()
                    .load(path)
                    .override(70.dpToPx(), 70.dpToPx())
                    .downsample(DownsampleStrategy.AT_MOST)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .apply(requestOptionsFactory)
                    .signature(ObjectKey(path.absolutePath.toString()))
                    .skipMemoryCache(false)
                    .dontAnimate()
                    .into(object : CustomTarget<Bitmap>() {
                        // Glide calls this when it releases the bitmap, so the view switches to
                        // the placeholder and stops drawing the released bitmap.
                        override fun onLoadCleared(placeholder: Drawable?) {
                            avatar.setImageDrawable(placeholder)
                        }

                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                        ) {
                            // The bitmap is shown first; the upload below is a side effect and
                            // does not change the view.
                            avatar.setImageBitmap(resource)
                            
                            // Only the own avatar is uploaded to the profile
                            if (senderId != null) {
                                if (senderId == Peers.AppConstants.selfPeerId) {
                                    // A blank name or uid skips the upload, because both go into
                                    // the payload and into the signed string.
                                    if (LoginRepository.currentUserName.isNotEmpty() && LoginRepository.uid.isNotEmpty()) {
                                        // Encoding happens here on the callback, so the coroutine
                                        // captures only the string and not the bitmap.
                                        val thumb = resource.compressToWebp().base64EncodeDefault()
                                        WmApp.appScope.launch(Dispatchers.IO) {
                                            // Checked again because the process state can change
                                            // before the coroutine runs on IO.
                                            if (AppStatusManager.isProcessKilled) {
                                                return@launch
                                            }
                                            try {
                                                //修改 setProfile 要带上 BP 签名credential
                                                if (thumb.isNotEmpty()) {
                                                    // s1 repeats the payload fields in the order avatar,
                                                    // name, userid, so the signed text and the sent
                                                    // fields carry the same thumb, name and uid.
                                                    val s1 =
                                                        "avatar=data:image/jpeg;base64,$thumb&name=${LoginRepository.currentUserName}&userid=${LoginRepository.uid}"
                                                    // Nests the payload (avatar data url, name, uid)
                                                    // with a credential whose data is the signature over
                                                    // s1.
                                                    val bpReqSetProfile =
                                                        com.jalberio.wallet.model.BpReqSetProfile(
                                                            com.jalberio.wallet.model.BpReqProfilePayload(
                                                                "data:image/jpeg;base64,$thumb",
                                                                LoginRepository.currentUserName,
                                                                LoginRepository.uid
                                                            ),
                                                            com.jalberio.wallet.model.BpReqProfileCredential(
                                                                data = com.jalberio.wallet.model.BpReqProfileCredentialData(
                                                                    SettingRepository.generateBpSig(
                                                                        s1
                                                                    )
                                                                )
                                                            )
                                                        )
                                                    WalletManager.UserService.setProfile2(
                                                        bpReqSetProfile
                                                    )
                                                }
                                            } catch (e: Exception) {
                                                // A failed upload is only logged; the avatar already
                                                // shown stays in place.
                                                e.printStackTrace()
                                                Logger.e(
                                                    e.message ?: ""
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    })
            } catch (e: Exception) {
                // Errors while building or starting the request fall through to the null return
                // below.
                e.printStackTrace()
                Logger.e(
                    e.message ?: ""
                )
            }
            return null
}
