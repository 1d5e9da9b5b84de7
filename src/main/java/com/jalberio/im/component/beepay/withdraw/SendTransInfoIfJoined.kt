/*
 * After a withdrawal, sends the transaction detail as a message to the peer behind the typed
 * address. Nothing is sent when the process has been killed.
 */
package com.jalberio.im.component.beepay.withdraw

import logging.Logger
import com.jalberio.im.component.connections.model.ConnectionRepository
import com.jalberio.im.component.message.model.MessageRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.RelationUtils
import com.jalberio.wallet.model.BpTransDetail

internal fun BpWithdrawActivity.sendTransInfoIfJoined(result: BpTransDetail) {
    if (AppStatusManager.isProcessKilled()) {
        return
    }
    try {
        val targetContact =
            ConnectionRepository.fetchContactInfo(binding.editAddress.text.toString())
        // A contact or stranger relationship sends nothing. Any other relationship with a non-null
        // peerId sends result to that peer.
        if (targetContact != null
            && !(RelationUtils.isContact(targetContact.relationship) || RelationUtils.isStranger(targetContact.relationship))) {
            targetContact.peerId?.let { joinedPeerUid ->
                MessageRepository.sendBeepayTransInfo(joinedPeerUid, result)
            }
        }
    } catch (e: Exception) {
        // Lookup or send failures are logged, and the caller never sees them.
        e.printStackTrace()
        Logger.error(e.message ?: "")
    }
}
