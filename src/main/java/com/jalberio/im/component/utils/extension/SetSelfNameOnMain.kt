/*
 * Puts the contact's name into a TextView unless the process is flagged as killed; a null contact
 * sets null text, and any exception is only logged.
 */
package com.jalberio.im.component.utils.extension

import logging.Logger
import android.widget.TextView
import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.utils.AppStatusManager

fun setSelfNameOnMain(name: TextView, data: Contact?) {
    
    if (AppStatusManager.isProcessKilled) {
        return
    }
            try {
                name.text = data?.name
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.e(e.message ?: "")
            }
}
