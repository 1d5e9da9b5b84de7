package com.jalberio.library.camera.listener

import java.io.File

/**
 * The listener gets the saved file; onError gives a code, message and cause.
 */
interface WmCameraListener {
    fun captureSuccess(file: File)
    fun recordSuccess(file: File)
    fun onError(videoCaptureError: Int, message: String, cause: Throwable?)
}
