/*
 * Captures a view's current paddings and margins as a ViewState value, reading padding from the
 * view itself and margins from its layout params.
 */
package com.jalberio.im.component.commonui.insets

import android.view.View
import android.view.ViewGroup

/**
 * A snapshot of a [View]'s paddings and margins.
 */
data class ViewState(
    val paddings: ViewDimensions = ViewDimensions.EMPTY,
    val margins: ViewDimensions = ViewDimensions.EMPTY
) {
    constructor(view: View) : this(view.getPaddingDimensions(), view.getMarginDimensions())
}

/**
 * Views whose layout params are null or do not support margins report ViewDimensions.EMPTY instead
 * of failing.
 */
internal fun View.getMarginDimensions(): ViewDimensions {
    return when (val lp = layoutParams) {
        is ViewGroup.MarginLayoutParams -> {
            ViewDimensions(lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin)
        }
        else -> {
            ViewDimensions.EMPTY
        }
    }
}

internal fun View.getPaddingDimensions(): ViewDimensions {
    return ViewDimensions(paddingLeft, paddingTop, paddingRight, paddingBottom)
}
