package com.jalberio.im.component.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Turns epoch milliseconds and dates into the strings shown in lists, headers, logs and file names.
 */
object DateFormatter {

    /** Date patterns, usable by SimpleDateFormat and DateTimeFormatter alike. */
    enum class Template(private val pattern: String) {
        STRING_DAY_MONTH_YEAR("d MMMM yyyy"),
        STRING_MINUTE_SECOND("mm:ss"),
        STRING_MONTH_DOT_YEAR_FULL("MM.yyyy"),
        STRING_SHORT_MONTH_DAY_YEAR("MMM d, yyyy"),
        STRING_WHOLE("yyyy-MM-dd HH:mm:ss"),
        STRING_WHOLE_1("yyyyMMdd_HHmmss"),
        STRING_WHOLE_2("yyyy-MM-dd HH:mm"),
        STRING_WHOLE_3("yyyy/MM/dd HH:mm"),
        STRING_WHOLE_5("HH:mm:ss.SSS"),
        STRING_WHOLE_6("yyyy-MM-dd HH:mm:ss.SSS"),
        STRING_WHOLE_8("MMM d, yyyy HH:mm");

        fun get(): String = pattern
    }

    /** Lets a list choose its own text for a date header. */
    interface DateHeaderFormatter {
        fun format(date: Date): String
    }

    private const val FIVE_MINUTES = 5 * 60 * 1000L

    @JvmStatic
    fun format(date: Date?, template: Template): String {
        if (date == null) return ""
        val formatter = SimpleDateFormat(template.get(), Locale.getDefault())
        // Minutes and seconds show a duration (a Date made from a length in milliseconds), which
        // must not move with the zone offset.
        if (template == Template.STRING_MINUTE_SECOND) formatter.timeZone = TimeZone.getTimeZone("UTC")
        return formatter.format(date)
    }

    @JvmStatic
    fun format(timestamp: Long?, template: Template): String =
        if (timestamp == null) "" else format(Date(timestamp), template)

    @JvmStatic
    fun format(timestamp: Long?): String = format(timestamp, Template.STRING_WHOLE_2)

    @JvmStatic
    fun formatDate(timestamp: Long?): String = format(timestamp, Template.STRING_WHOLE)

    @JvmStatic
    fun formatTimestamp(timestamp: Long?): String = chatListItemTime(timestamp)

    @JvmStatic
    fun formatDateHeader(timestamp: Long?): String {
        if (timestamp == null) return ""
        return if (isSameYear(timestamp, System.currentTimeMillis())) {
            SimpleDateFormat("MMMM d", Locale.getDefault()).format(Date(timestamp))
        } else {
            format(timestamp, Template.STRING_DAY_MONTH_YEAR)
        }
    }

    /** Today: time of day; this year: month and day with time; earlier: the full date. */
    @JvmStatic
    fun chatListItemTime(timestamp: Long?): String {
        if (timestamp == null) return ""
        val now = System.currentTimeMillis()
        val pattern = when {
            isSameDay(timestamp, now) -> "HH:mm"
            isSameYear(timestamp, now) -> "MM-dd HH:mm"
            else -> "yyyy-MM-dd"
        }
        return SimpleDateFormat(pattern, Locale.getDefault()).format(Date(timestamp))
    }

    /** Today: time of day; this year: month and day; earlier: the full date. */
    @JvmStatic
    fun greetingsListItemTime(timestamp: Long?): String {
        if (timestamp == null) return ""
        val now = System.currentTimeMillis()
        val pattern = when {
            isSameDay(timestamp, now) -> "HH:mm"
            isSameYear(timestamp, now) -> "MM-dd"
            else -> "yyyy-MM-dd"
        }
        return SimpleDateFormat(pattern, Locale.getDefault()).format(Date(timestamp))
    }

    @JvmStatic
    fun isSameDay(first: Long?, second: Long?): Boolean {
        if (first == null || second == null) return false
        val a = calendarOf(first)
        val b = calendarOf(second)
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) &&
            a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR)
    }

    /** True when the two times lie less than five minutes apart, in either order. */
    @JvmStatic
    fun isWithinFiveMinutes(first: Long?, second: Long?): Boolean {
        if (first == null || second == null) return false
        return Math.abs(first - second) < FIVE_MINUTES
    }

    private fun isSameYear(first: Long, second: Long): Boolean =
        calendarOf(first).get(Calendar.YEAR) == calendarOf(second).get(Calendar.YEAR)

    private fun calendarOf(timestamp: Long): Calendar =
        Calendar.getInstance().apply { timeInMillis = timestamp }
}
