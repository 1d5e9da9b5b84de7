/*
 * Masks text as the platform password method does, then, only when characters are read through
 * get, swaps each dot character for bigDot.
 */
package com.jalberio.im.component.commonui.edittext

import android.text.method.PasswordTransformationMethod
import android.view.View

class BiggerDotPasswordTransformationMethod : PasswordTransformationMethod() {

    override fun getTransformation(source: CharSequence, view: View): CharSequence =
        PasswordCharSequence(super.getTransformation(source, view)!!)

    class PasswordCharSequence(private val sequence: CharSequence) : CharSequence by sequence {

        val dot = '\u2022'
        val bigDot = '\u00B7'

        // Only get is overridden, so subSequence still comes unchanged from the delegate.
        override fun get(index: Int): Char =
            if (sequence[index] == dot) bigDot else sequence[index]
    }
}
