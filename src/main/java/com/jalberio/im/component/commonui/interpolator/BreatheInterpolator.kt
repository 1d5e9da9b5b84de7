package com.jalberio.im.component.commonui.interpolator

import android.view.animation.Interpolator
import kotlin.math.PI
import kotlin.math.cos

/**
 * One breath per cycle: rises smoothly from 0 to 1 at the middle and falls back to 0, so an
 * animator that simply restarts (no reverse mode) pulses without a jump.
 */
class BreatheInterpolator : Interpolator {
    override fun getInterpolation(input: Float): Float = ((1 - cos(2 * PI * input)) / 2).toFloat()
}
