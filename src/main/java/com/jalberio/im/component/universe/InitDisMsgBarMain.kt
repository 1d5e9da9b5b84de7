package com.jalberio.im.component.universe

import logging.Logger
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.disappearingTimeLabel

internal fun initDisMsgBarMain(_this: SpaceInfoActivity, ttl: Int) {

    if (AppStatusManager.isProcessKilled()) {
        return
    }

    try {
        // Any failure formatting or setting the label is logged and the previous text stays.
        _this.disMsgBarDesc.text = ttl.disappearingTimeLabel()
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.error(e.message ?: "")
    }
}
