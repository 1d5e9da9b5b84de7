package util

/**
 * Number parsing for the values the native core reports as text (byte counts, timestamps).
 */
object AddressUtils {

    /** The text as a Long, or defaultValue when it is null or not a whole number. */
    @JvmStatic
    fun toLongOrDefault(text: String?, defaultValue: Long): Long = text?.trim()?.toLongOrNull() ?: defaultValue
}
