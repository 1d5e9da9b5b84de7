/*
 * Turns a latitude and longitude into a degrees, minutes and seconds string, rounding each to
 * whole arc-seconds first, and falls back to two fixed five-decimal numbers if formatting throws.
 */
package com.jalberio.im.component.map

import kotlin.math.abs

object CoordinateFormatter {
    // Formats a position as degrees, minutes and seconds with hemisphere letters
    fun formatCoordinates(latitude: Double, longitude: Double): String {
        return try {
            // Example: -33.5 gives -120600 seconds, so degrees -33, remainder 1800, 30 minutes and
            // 0 seconds.
            val latS = Math.round(latitude * 3600.0).toInt()
            val latD = (latS / 3600)
            val latRestS = abs(latS % 3600)
            val latM = (latRestS / 60)
            val latSec = (latRestS % 60)

            val lngS = Math.round(longitude * 3600.0).toInt()
            val lngD = (lngS / 3600)
            val lngRestS = abs(lngS % 3600)
            val lngM = (lngRestS / 60)
            val lngSec = (lngRestS % 60)

            // Hemisphere comes from total seconds because integer division truncates toward zero,
            // so -0.5 has 0 degrees yet is still south.
            val NS = if (latS >= 0) "N" else "S"
            val EW = if (lngS >= 0) "E" else "W"

            abs(latD).toString() + "°" + "$latM'" + "$latSec\"" + NS + ", " + abs(lngD).toString() +
                    "°" + "${lngM}'${lngSec}\"" + EW

        } catch (ex: Exception) {
            String.format("%8.5f", latitude) + "  " + String.format("%8.5f", longitude)
        }
    }
}
