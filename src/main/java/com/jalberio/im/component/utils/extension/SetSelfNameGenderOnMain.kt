/*
 * Fills a name-and-gender view from a contact, then stores the name the view shows as
 * LoginRepository.currentUserName. It does nothing for a killed process and only logs exceptions.
 */
package com.jalberio.im.component.utils.extension

import logging.Logger
import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.commonui.NameGenderNewView
import com.jalberio.im.component.utils.AppStatusManager
import unnamed.LoginRepository

fun setSelfNameGenderOnMain(nameAndGender: NameGenderNewView, data: Contact?) {
    
    if (AppStatusManager.isProcessKilled) {
        return
    }
            try {
                val contactDisplayName = RelationUtils.getContactDisplayName(data)
                nameAndGender.setName(contactDisplayName)
                nameAndGender.setGender(data?.gender)
                // The name is read back from the view, not from contactDisplayName; null text
                // becomes an empty string.
                LoginRepository.currentUserName = nameAndGender.getName().text?.toString() ?: ""
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.e(e.message ?: "")
            }
}
