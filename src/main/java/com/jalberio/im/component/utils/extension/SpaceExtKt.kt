package com.jalberio.im.component.utils.extension

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import androidx.core.content.FileProvider
import app.res2.StringResourceIds
import com.jalberio.im.component.message.data.Message
import Peers.CommunityFlag
import Peers.NativeClassHolder
import java.io.File

/** Anyone may find and join the space [peerId] (chosen when it was created). */
fun isPublicSpace(peerId: Int?): Boolean = spaceFlag(peerId, CommunityFlag.PUBLIC)

/** The space [peerId] carries a content warning (set with UniverseCommunityRepository.setCommunityFlag). */
fun isNsfwEnabled(peerId: Int?): Boolean = spaceFlag(peerId, CommunityFlag.FAVORITE)

/** Every member, not only the owner, may edit the space [peerId]. */
fun isEditableSpace(peerId: Int?): Boolean = spaceFlag(peerId, CommunityFlag.FREELY_EDIT)

/** The space [peerId] may be joined through an invite link. */
fun supportsInviteLink(peerId: Int?): Boolean = spaceFlag(peerId, CommunityFlag.LINKABLE)

private fun spaceFlag(peerId: Int?, flag: Int): Boolean =
    peerId != null && peerId >= 0 && !com.jalberio.im.component.utils.AppStatusManager.isAppInvalid() &&
        NativeClassHolder.instance.osnCommunityGetFlag(peerId, flag) > 0

/** The space with this id is closed or left: the account is no longer in it. */
val Int.isCommunityDisabled: Boolean
    get() = !NativeClassHolder.instance.osnCommunityState(this)

/** The native core has the space [communityId] loaded and the account is in it. */
fun isCommunityLoaded(communityId: Int): Boolean = NativeClassHolder.instance.osnCommunityState(communityId)

/** A space's community flag that keeps it out of the discovery list: one the account hid. */
fun isCommunityFlag(flag: Int): Boolean = flag == CommunityFlag.HIDDEN

/** The post of a feed notification can no longer be shown: it is missing or was recalled. */
fun isCommunityMessage(message: Message?): Boolean = message == null || message.recalled

/** The message is missing or was recalled. */
fun isMessageDeleted(message: Message?): Boolean = message == null || message.recalled

fun Activity.shareTextToLine(text: String) = sendToPackage(
    Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text), LINE_PACKAGE
)

fun Activity.shareImageToLine(imagePath: String) = shareImageToPackage(imagePath, LINE_PACKAGE)

fun Activity.shareImageToWhatsApp(imagePath: String) = shareImageToPackage(imagePath, "com.whatsapp")

private const val LINE_PACKAGE = "jp.naver.line.android"

private fun Activity.shareImageToPackage(imagePath: String, pack: String) {
    val uri = FileProvider.getUriForFile(this, "$packageName.provider", File(imagePath))
    sendToPackage(
        Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION),
        pack
    )
}

/** Hands [intent] to the app [pack]; a toast when it is not installed. */
private fun Activity.sendToPackage(intent: Intent, pack: String) {
    try {
        startActivity(intent.setPackage(pack))
    } catch (e: ActivityNotFoundException) {
        showToast(getStringOrEmpty(StringResourceIds.FAILED))
    }
}
