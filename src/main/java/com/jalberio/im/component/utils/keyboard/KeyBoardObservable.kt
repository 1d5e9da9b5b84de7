/*
 * Infers soft-keyboard show and hide from changes in a view's measured height and tells registered
 * KeyBoardObserver listeners the visibility and keyboard height. beforeMeasure must be called on
 * each measure pass.
 */
package com.jalberio.im.component.utils.keyboard

import android.content.Context
import android.view.View
import com.jalberio.im.component.utils.extension.getDp
import kotlin.math.abs
import timber.log.Timber

class KeyBoardObservable {

    private var observers: MutableList<KeyBoardObserver>? = null

    private var lastHeight = 0

    var keyboardActive = false
        private set

    fun register(listener: KeyBoardObserver) {

        if (observers == null) {
            observers = mutableListOf()
        }
        observers!!.add(listener)
    }

    fun unRegister(listener: KeyBoardObserver) {

        observers?.remove(listener)
    }

    fun beforeMeasure(context: Context, heightMeasureSpec: Int) {

        val height = View.MeasureSpec.getSize(heightMeasureSpec)
        // A zero baseline means nothing has been measured yet, so the first size is stored without
        // notifying anyone.
        if (lastHeight == 0) {
            lastHeight = height
            return
        }
        Timber.i("keyboard last height:$lastHeight, current height:$height")
        lastHeight.let {
            if (it == height) {
                return
            }

            // 不考虑导航栏，认为只要差值超过80dp 就说明键盘弹起或落下
            val diff = it - height
            if (abs(diff) < getDp(80)) {
                return
            }

            // A shrinking height means the keyboard rose: last 2000 and now 1200 give a diff of
            // 800, so listeners hear visible with height 800.
            keyboardActive = diff > 0
            val keyBoardHeight = abs(diff)

            update(keyboardActive, keyBoardHeight)

            // This is reached only after a change past the threshold, so smaller drifts keep being
            // compared against the last big change.
            lastHeight = height
        }
    }

    private fun update(keyBoardVisible: Boolean, keyBoardHeight: Int) {

        observers?.forEach {
            it.update(keyBoardVisible, keyBoardHeight)
        }
    }
}
