/*
 * Runnable run after a fetch completes: hides the circle progress bar, reveals tips and actions,
 * stores the file's absolute path on the message, then loads it.
 */
package com.jalberio.im.component.message.detail

import android.view.View

import java.io.File

/**
 * 文件抓取成功回调
 */
internal class HvsProgressDone(
    private val fragment: FileDetailFragment,
    private val progress: Int,
    private val file: File
) : Runnable {
    override fun run() {
        fragment.circleProgressBar.visibility = View.GONE
        // Progress is divided by ten, so 1000 sets 100.
        fragment.circleProgressBar.setProgress(
            progress /
                    10
        )
        fragment.tips.visibility = View.VISIBLE
        fragment.actions.visibility = View.VISIBLE
        /**
         * 保存 file 文件的路径
         */
        fragment.message!!.hvsFilePath = file.absolutePath
        fragment.readyToLoad(file.absolutePath)
    }
}
