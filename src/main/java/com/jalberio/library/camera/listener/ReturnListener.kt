package com.jalberio.library.camera.listener

/**
 * A single callback with no arguments, called through onReturn.
 */
interface ReturnListener {
    fun onReturn()
}
