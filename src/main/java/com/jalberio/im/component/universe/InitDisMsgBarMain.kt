/*
 * Sets the description of the disappearing-messages bar to a label derived from ttl. The update is
 * skipped if the process is flagged as killed, and any exception is logged instead of thrown.
 */
package com.jalberio.im.component.universe

import logging.Logger
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.disappearingTimeLabel

internal fun initDisMsgBarMain(activity: SpaceInfoActivity, ttl: Int) {

    if (AppStatusManager.isProcessKilled()) {
        return
    }

    try {
        activity.disMsgBarDesc.text = ttl.disappearingTimeLabel()
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.error(e.message ?: "")
    }
}
