package com.jalberio.im.component.album.tools

import android.view.View

object AnimUtils {
    /** Turns an arrow up ([flag] true) or back down. */
    @JvmStatic
    fun rotateArrow(arrow: View?, flag: Boolean) {
        arrow ?: return
        arrow.animate().rotation(if (flag) 180f else 0f).setDuration(250).start()
    }
}
