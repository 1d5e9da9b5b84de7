/*
 * Immutable layout record of one tab in Dp: left edge, width and a private content width, with
 * right computed as left + width.
 */
package com.jalberio.im.core.designsystem.component

import androidx.compose.runtime.Immutable
import androidx.compose.ui.unit.Dp

@Immutable
class TabPosition internal constructor(val left: Dp, val width: Dp, private val contentWidth: Dp) {
    val right: Dp get() = left + width

    /**
     * Equality and hashing both use left, width and contentWidth, so two tabs that differ only in
     * content width are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TabPosition) return false

        if (left != other.left) return false
        if (width != other.width) return false
        if (contentWidth != other.contentWidth) return false

        return true
    }

    override fun hashCode(): Int {
        var result = left.hashCode()
        result = 31 * result + width.hashCode()
        result = 31 * result + contentWidth.hashCode()
        return result
    }

    override fun toString(): String {
        return "TabPosition(left=$left, right=$right, width=$width, contentWidth=$contentWidth)"
    }
}
