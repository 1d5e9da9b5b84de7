/*
 * A pair of callbacks for a cancel or confirm choice.
 */
package com.jalberio.library.camera.listener

interface TypeListener {
    fun cancel()
    fun confirm()
}
