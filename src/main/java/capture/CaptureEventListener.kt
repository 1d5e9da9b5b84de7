package capture

/**
 * What the capture button reports: a tap takes a photo, a long press records until release or the
 * time limit; [onRecordTooShort] replaces [onRecordStop] for a press shorter than the minimum.
 */
interface CaptureEventListener {
    fun onTakePhoto()
    fun onRecordStart()
    fun onRecordStop(time: Long)
    fun onRecordTooShort(time: Long)
    fun onProgress(progress: Float)
}
