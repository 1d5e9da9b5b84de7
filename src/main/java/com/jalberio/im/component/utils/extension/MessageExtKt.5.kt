/*
 * Extension helpers load the current user's own contact record, or a space-list avatar, off the
 * main thread and show the result on views on the main thread. The name helpers check
 * AppStatusManager before launching and again inside the coroutine. They fetch through
 * ConnectionRepository on Dispatchers.IO, then switch to Main to update the view. The avatar
 * helper first shows the contact's cached path or a themed default, then reloads if a different
 * non-empty cached file is found by id.
 */
package com.jalberio.im.component.utils.extension

import a1.d
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.commonui.NameGenderNewView
import com.jalberio.im.component.connections.model.ConnectionRepository
import com.jalberio.im.component.message.data.ChatContent
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.AppStatusManager
import Peers.AppConstants
import i0.c_2
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.AppLog
import p0.k_2
import p0.u_2
import app.res2.DrawableIds
import y0.f

fun LifecycleOwner.setSelfName(tv: TextView) {
    // Returns before launching, and the coroutine runs its own process check afterwards.
    if (AppStatusManager.isAppInvalid()) return
    lifecycleScope.launch(Dispatchers.IO) {  // 缓存优先
        if (AppStatusManager.isProcessKilled()) return@launch
        try {
            val selfPeerId = AppConstants.selfPeerId
            // Uses the cache-first lookup, unlike setSelfNameGender, and touches the TextView only
            // after switching back to Main.
            val contactInfo = ConnectionRepository.fetchContactInfoAwaitCacheFirst(selfPeerId)
            withContext(Dispatchers.Main) {
                tv.applySelfName(contactInfo)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // A null message is logged as an empty string, and the view keeps its previous text.
            AppLog.error(e.message?:"")
        }
    }
}

/**
 * Returns the input unchanged unless isValidHash52 accepts it. Otherwise, for length 10, indices 4
 * until 6 are replaced, so "abcdefghij" becomes "abcd...ghij": the first four and last four
 * characters are kept.
 */
fun ellipsizeMiddle(s: String): String =
    if (!isValidHash52(s)) s
    else s.replaceRange(4, s.lastIndex - 3, "...")

/**
 * 在 NameGenderNewView 上显示自己的名字和性别。
 */
fun LifecycleOwner.setSelfNameGender(targetView: NameGenderNewView) {
    if (AppStatusManager.isAppInvalid()) return
    lifecycleScope.launch(Dispatchers.IO) {
        if (AppStatusManager.isProcessKilled()) return@launch
        try {
            val selfPeerId = AppConstants.selfPeerId
            // Calls fetchContactInfo rather than the cache-first variant used by setSelfName.
            val contactInfo = ConnectionRepository.fetchContactInfo(selfPeerId)
            withContext(Dispatchers.Main) {
                targetView.applySelfNameGender(contactInfo)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            AppLog.error(e.message ?: "")
        }
    }
}

fun previewContent(content: ChatContent?): String {
    if (content == null) return ""
    // Wraps the content in a Message with Int.MIN_VALUE as its first argument so getMessageSummary
    // can build the text. Null content yields an empty string.
    return getMessageSummary(Message(Int.MIN_VALUE, content = content))
}

fun LifecycleOwner.setSpaceListContactAvatarById(
    imageView: ImageView,
    contactId: Int?,
    appRadius: Int,
    isFeed:Boolean,
    contact: Contact? = null
) {
    // 使用协程设置头像（包括默认头像！）
    lifecycleScope.launch(Dispatchers.Main) {
        if (AppStatusManager.isProcessKilled()) return@launch
        try {
            // Unlike the name helpers, both status checks run inside the Main coroutine, so the
            // launch itself is never skipped.
            if (AppStatusManager.isAppInvalid()) return@launch  // 重检（异步调用前）

            // 始终应用圆角选项（包括默认头像）
            val options = if(isFeed){
                // isFeed picks which options are built, and the same options are reused for the
                // default, cached-path and file loads.
                f.y0(k_2())
            }else{
                f.y0(u_2(appRadius))
            }

            // 有 avatarCachePath 时加载真实头像，否则设置默认头像（带圆角）
            if (!contact?.avatarCachePath.isNullOrEmpty()) {
                // Each side is requested at no less than 30dp, so an unmeasured view with width 0
                // still asks for 30.dpToPx() pixels.
                Glide.with(imageView)
                    .q(contact?.avatarCachePath)
                    .j(c_2.d)
                    .b(options)
                    .g0(
                        imageView.width.coerceAtLeast(30.dpToPx()),
                        imageView.height.coerceAtLeast(30.dpToPx())
                    )
                    .p0(d(contact?.avatarCachePath.toString()))
                    .r0(false)
                    .k()
                    .M0(imageView)
            } else {
                Glide.with(imageView)
                    .m(ThemeColors.getThemeDrawable(DrawableIds.ic_item_space_default))
                    .b(options)
                    .M0(imageView)
            }

            if(contactId==null){ // 没有 id 时不再查找缓存文件
                return@launch
            }
            // 尝试从缓存文件加载
            val result = ArrayList<Any>()
            val glideAvatar = Ref.ObjectRef<File>()
            val avatarFile = Ref.ObjectRef<File>()

            // The lookup fills the Ref holders on the IO thread, and only avatarFile is read
            // afterwards.
            withContext(Dispatchers.IO) {
                fetchSpaceListAvatarFile(
                    objectRef = glideAvatar,
                    contactId = contactId,
                    avatarFile = avatarFile
                )
            }

            // Reloads only for a non-empty file whose path differs from contact.avatarCachePath.
            if (avatarFile.element != null && avatarFile.element!!.isNonEmptyFile()) {
                // 已经是同一个文件时不再重复加载
                if (!contact?.avatarCachePath.isNullOrEmpty() && contact?.avatarCachePath == avatarFile.element?.absolutePath) {
                    return@launch
                }
                // 更新 contact 的 avatarCachePath（如果可能）
                contact?.avatarCachePath = avatarFile.element?.absolutePath

                Glide.with(imageView)
                    .n(avatarFile.element)
                    .j(c_2.d)
                    .b(options)
                    .g0(
                        imageView.width.coerceAtLeast(30.dpToPx()),
                        imageView.height.coerceAtLeast(30.dpToPx())
                    )
                    .p0(d(avatarFile.element!!.absolutePath.toString()))
                    .r0(false)
                    .k()
                    .M0(imageView)
            }
            // 如果 file 不存在，保持已经设置的头像
        } catch (e: Exception) {
            e.printStackTrace()
            AppLog.error(e.message ?: "")
        }
    }
}
