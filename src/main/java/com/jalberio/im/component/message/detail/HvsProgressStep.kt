/*
 * Runnable showing the circle progress bar with progress divided by ten; for example, 350 sets 35.
 */
package com.jalberio.im.component.message.detail

import android.view.View

/**
 * 更新hvs文件抓取进度
 */
internal class HvsProgressStep(
    private val fragment: FileDetailFragment,
    private val progress: Int
) : Runnable {
    override fun run() {
        fragment.circleProgressBar.visibility = View.VISIBLE
        fragment.circleProgressBar.setProgress(progress / 10)
    }
}
