// Stand-in for EasyFloat's OnFloatAnimator (EasyFloat is not served by Maven Central).
package com.lzf.easyfloat.interfaces

import android.animation.Animator
import android.view.View

interface OnFloatAnimator {
    fun enterAnim(view: View): Animator? = null
    fun exitAnim(view: View): Animator? = null
}
