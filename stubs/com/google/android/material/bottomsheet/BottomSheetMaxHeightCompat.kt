// Stand-in for material 1.5's BottomSheetBehavior.maxHeight: the build keeps material 1.4.0 (see pom.xml), which
// lacks it. Caps the sheet's height once the behavior has its view (laid out, or on its first state change).
@file:JvmName("BottomSheetMaxHeightCompat")

package com.google.android.material.bottomsheet

import android.view.View
import java.util.WeakHashMap

private val maxHeights = WeakHashMap<BottomSheetBehavior<*>, Int>()

/** The highest the sheet may be, in pixels; -1 for no limit. */
var BottomSheetBehavior<*>.maxHeight: Int
    get() = maxHeights[this] ?: -1
    set(value) {
        val first = !maxHeights.containsKey(this)
        maxHeights[this] = value
        viewRef?.get()?.let { capHeight(it, value) }
        if (first) {
            val behavior = this
            addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) = capHeight(bottomSheet, behavior.maxHeight)

                override fun onSlide(bottomSheet: View, slideOffset: Float) {}
            })
        }
    }

private fun capHeight(view: View, maxHeight: Int) {
    if (maxHeight <= 0 || view.height <= maxHeight) return
    val params = view.layoutParams ?: return
    params.height = maxHeight
    view.layoutParams = params
}
