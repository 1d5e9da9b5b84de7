/*
 * Holds four pixel values for left, top, right and bottom, with one shared all-zero EMPTY
 * instance.
 */
package com.jalberio.im.component.commonui.insets

import androidx.annotation.Px
import kotlin.jvm.JvmField

data class ViewDimensions(@Px val left: Int, @Px val top: Int, @Px val right: Int, @Px val bottom: Int) {
    companion object {
        @JvmField
        val EMPTY = ViewDimensions(0, 0, 0, 0)
    }
}
