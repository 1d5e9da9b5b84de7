package com.jalberio.library.camera.listener

import java.io.File

/**
 * Result files may be null; onError gives a code, message and cause.
 */
interface WmCameraListener {
    fun captureSuccess(file: File?)
    fun recordSuccess(file: File?)
    fun onError(videoCaptureError: Int, message: String?, cause: Throwable?)
}
