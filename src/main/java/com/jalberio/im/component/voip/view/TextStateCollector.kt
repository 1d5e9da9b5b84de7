/*
 * Turns each emitted string into a PostTextRunnable posted to the debug view, so the update runs
 * on the UI thread.
 */
package com.jalberio.im.component.voip.view

import kotlinx.coroutines.flow.FlowCollector

/**
 * 状态文本变化收集器
 */
class TextStateCollector(
    private val activity: VoipActivity
) : FlowCollector<String> {

    /**
     * 更新调试状态文本
     */
    suspend fun postText(text: String) {
        activity.debugFrame.post(PostTextRunnable(activity, text))
    }

    override suspend fun emit(value: String) {
        postText(value)
    }
}
