/*
 * Callback that receives keyboard visibility and height from KeyBoardObservable.
 */
package com.jalberio.im.component.utils.keyboard

interface KeyBoardObserver {

    fun update(keyboardActive: Boolean, keyBoardHeight: Int)
}
