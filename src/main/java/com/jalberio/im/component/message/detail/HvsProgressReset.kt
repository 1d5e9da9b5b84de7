/*
 * Runnable that makes the fragment's circle progress bar visible and sets it to zero.
 */
package com.jalberio.im.component.message.detail

import android.view.View

internal class HvsProgressReset(val fragment: FileDetailFragment) : Runnable {
    override fun run() {
        fragment.circleProgressBar.visibility = View.VISIBLE
        fragment.circleProgressBar.setProgress(
            0
        )
    }
}
