package gesture

import android.os.SystemClock

/**
 * Notes when a viewer page was last dragged, so a caller can tell a drag in progress from a tap.
 */
object DragTracker {

    /** Uptime in ms of the last drag event; 0 before any drag. */
    @Volatile
    var lastDragAt: Long = 0L
        private set

    fun notifyDrag() {
        lastDragAt = SystemClock.uptimeMillis()
    }
}
