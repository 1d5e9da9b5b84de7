/*
 * When run, makes the activity's debug text view visible and sets its text to the given string.
 */
package com.jalberio.im.component.voip.view

import com.jalberio.im.component.utils.extension.setVisibleIf

/**
 * 更新调试状态文本请求
 */
class PostTextRunnable(
    private val activity: VoipActivity,
    private val text: String
) : Runnable {

    override fun run() {
        activity.debugFrame.setVisibleIf(true)
        activity.debugFrame.text = text
    }
}
