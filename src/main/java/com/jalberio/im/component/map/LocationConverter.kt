/*
 * Formats latitude and longitude as degree-minute-second text with compass letters. One method
 * does its own integer arithmetic on whole seconds. The other two pass the value to Android's
 * Location.convert and rewrite its colon-separated output through a shared private helper.
 */
package com.jalberio.im.component.map

import android.location.Location

object LocationConverter {

    fun getFormattedLocationInDegree(latitude: Double, longitude: Double): String {
        try {
            // Works in whole rounded seconds, and integer division truncates toward zero: -33.8568
            // gives -121884 s, which splits into -33 degrees with remainder 3084, that is 51' 24".
            val latSeconds = Math.round(latitude * 3600).toInt()
            val latDegrees = latSeconds / 3600
            var temp = Math.abs(latSeconds % 3600)
            val latitudeMinutes = temp / 60
            val latitudeSeconds = temp % 60
            val longSeconds = Math.round(longitude * 3600).toInt()
            val longitudeDegrees = longSeconds / 3600
            temp = Math.abs(longSeconds % 3600)
            val longitudeMinutes = temp / 60
            val longitudeSeconds = temp % 60
            // The letter comes from the rounded seconds, so a value that rounds to zero seconds
            // reads N or E.
            val latSign = if (latSeconds >= 0) "N" else "S"
            val longSign = if (longSeconds >= 0) "E" else "W"
            val result =
                StringBuilder().append(Math.abs(latDegrees)).append('°').append(latitudeMinutes)
                    .append('\'').append(latitudeSeconds).append('"').append(latSign).append(", ")
                    .append(Math.abs(longitudeDegrees)).append('°').append(longitudeMinutes)
                    .append('\'').append(longitudeSeconds).append('"').append(longSign).toString()

            return result

        } catch (e: Exception) {
            // On any exception, falls back to two fixed-width decimals with five places each.
            return (String.format("%8.5f", latitude) + "  "
                    + String.format("%8.5f", longitude))
        }
    }

    fun latitudeAsDMS(latitude: Double, decimalPlace: Int): String {
        // Only positive values get N, and zero or negative values get S; the absolute value is
        // formatted, so the letter alone carries the sign.
        val direction = if (latitude > 0.0) "N" else "S"
        return "${replaceDelimiters(Location.convert(Math.abs(latitude), Location.FORMAT_SECONDS), decimalPlace)} $direction"
    }

    fun longitudeAsDMS(longitude: Double, decimalPlace: Int): String {
        val direction = if (longitude > 0.0) "E" else "W"
        return "${replaceDelimiters(Location.convert(Math.abs(longitude), Location.FORMAT_SECONDS), decimalPlace)} $direction"
    }

    // Turns "D:M:S.sss" into D°M'S.s" with the seconds cut to decimalPlace digits
    private fun replaceDelimiters(str: String, decimalPlace: Int): String {
        var temp = str
        temp = temp.replaceFirst(":".toRegex(), "°")
        temp = temp.replaceFirst(":".toRegex(), "'")
        val indexOfDecimalPoint = temp.indexOf(".")
        // For "33°51'24.448" with 2 places, the cut index is 8+1+2=11, which keeps "33°51'24.44";
        // a string too short to reach that index stays whole.
        val indexOfDecimalDigit = indexOfDecimalPoint + 1 + decimalPlace
        if (indexOfDecimalPoint >= 0 && indexOfDecimalDigit < temp.length) {
            temp = temp.substring(0, indexOfDecimalDigit)
        }
        return "$temp\""
    }

}
