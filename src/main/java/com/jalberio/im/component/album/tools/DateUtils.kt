package com.jalberio.im.component.album.tools

import java.util.Locale

/**
 * Durations as the album and players show them.
 */
object DateUtils {
    /** Milliseconds as "mm:ss", or "h:mm:ss" from an hour on. */
    @JvmStatic
    fun formatDurationTime(duration: Long): String {
        val totalSeconds = (duration / 1000).coerceAtLeast(0)
        val hours = totalSeconds / 3600
        val minutes = totalSeconds % 3600 / 60
        val seconds = totalSeconds % 60
        return if (hours > 0) {
            String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format(Locale.US, "%02d:%02d", minutes, seconds)
        }
    }

    @JvmStatic
    fun formatDurationTime(duration: Int): String = formatDurationTime(duration.toLong())
}
