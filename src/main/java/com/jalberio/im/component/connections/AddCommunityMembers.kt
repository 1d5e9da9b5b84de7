/*
 * Adds the contacts picked in the chooser to the current community, making one view model call per
 * contact. It shows the loading dialog, merges selections from the contacts fragment and the
 * optional spaces fragment, and stops early if nothing is picked. It builds the invite link,
 * description, name and space-link flag once and passes them to every add. On the main thread it
 * then dismisses the dialog and either closes the screen or shows a failure toast.
 */
package com.jalberio.im.component.connections

import Peers.CommunityDataType
import com.jalberio.im.component.utils.extension.getCommunityInviteKey
import com.jalberio.im.component.utils.extension.getInviteSchemeHead
import com.jalberio.im.component.utils.extension.isSpaceLinkable
import com.jalberio.im.component.utils.extension.toUtf8String
import com.jalberio.im.component.utils.extension.toastFailed
import com.jalberio.im.component.utils.extension.toastSucceed
import Peers.NativeClassHolder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 添加社群成员
 * */
internal suspend fun ChooseContactUserActivity.addCommunityMembers() {
    withContext(Dispatchers.Main) {
        loadingDialog?.show()
    }


    val contactList = fragmentContacts.getSelectedContacts()
    val spaceList = fragmentSpaces?.getSelectedContacts() ?: emptyList()
    val finalContactList = contactList + spaceList

    // The dialog is dismissed before returning, or it would stay on screen when nothing is picked.
    if (finalContactList.isNullOrEmpty()) {
        withContext(Dispatchers.Main) {
            loadingDialog?.dismissWithCheck()
        }
        return
    }

    // Copies groupId into the activity's communityId field, which every lookup below reads.
    communityId = groupId

    //群的邀请key
    val inviteKey = getCommunityInviteKey(communityId)
    //邀请链接
    val inviteLink = getInviteSchemeHead() + "?g=$inviteKey"

    //社群描述
    var communityDescription = ""
    // If the native data is missing or the UTF-8 conversion returns null, the description stays
    // empty.
    NativeClassHolder.instance.osnCommunityGetData(
        communityId,
        CommunityDataType.DESCRIPTION
    )?.apply {
        communityDescription = this.toUtf8String() ?: ""
    }

    //是否空间连接的社群
    val isSpaceLinkable = isSpaceLinkable(communityId)

    //社群名字
    var communityName = ""
    // A non-empty universeCommunityName is used as is, and only otherwise is the name read from
    // native data.
    if (universeCommunityName.isEmpty()) {
        NativeClassHolder.instance.osnCommunityGetData(
            communityId,
            CommunityDataType.NAME)?.apply {

            communityName = this.toUtf8String() ?: ""
        }
    } else {
        communityName = universeCommunityName
    }

    var isSuccess = true
    // Contacts are added one call at a time. isSuccess stays true only if every contact's add
    // succeeds, so any failure decides the toast.
    finalContactList.forEach {
        // The infix and does not short-circuit, so the remaining contacts are still added after
        // one fails.
        isSuccess = isSuccess and connectionsViewModel.addCommunityMember(
            it,
            inviteLink, isSpaceLinkable,
            communityDescription,
            communityName
        )
    }

    withContext(Dispatchers.Main) {
        loadingDialog?.dismissWithCheck()
        if (isSuccess) {
            onBackPressed()
            toastSucceed(true)
        } else {
            toastFailed()
        }
    }
}
