/*
 * Holds the app's shared SimpleDateFormat instances: public day, date and time formats plus
 * private formats for time, year, month, card expiry, ISO timestamps and future-ride labels. Every
 * format is built by createFormat with the default time zone read at creation time, and all but
 * one use the default locale. The ISO format is then switched to UTC.
 */
package io.lanrerel.driver.helpers

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

object DateFormats {
    val dayName = createFormat("EEEE") /* WEEKDAY name, e.g. Wednesday */
    val dateFormat = createFormat("d MMMM yyyy") /* e.g. 12 December 2016 */
    val timeFormat = createFormat("HH:mm") /* e.g. 18:45 */
    private val preciseTimeFormat = createFormat("HH:mm:ss.SSS", Locale.ENGLISH)
    private val yearFormat = createFormat("yyyy")
    private val monthFormat = createFormat("MMM")
    private val fullMonthFormat = createFormat("MMMM")
    private val cardExpiryFormat = createFormat("MM/yy")

    /**
     * Built on first use without locking, and pinned to UTC by toUtc so the literal 'Z' in its
     * pattern matches the zone it writes.
     */
    private val isoFormat by lazy(LazyThreadSafetyMode.NONE) {
        createFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").toUtc()
    }

    /** Domain specific formatters */
    private val futureRideFullFormat by lazy(LazyThreadSafetyMode.NONE) {
        createFormat("E, MMM dd | HH:mm")
    }

    private val futureRideDateFormat by lazy(LazyThreadSafetyMode.NONE) {
        createFormat("E, MMM dd")
    }

    private val timeOfDayFormat = timeFormat

    /**
     * Reads the default time zone once, when the format is built, so every format keeps the zone
     * that was current at that moment.
     */
    private fun createFormat(pattern: String, locale: Locale = Locale.getDefault()): SimpleDateFormat {
        return SimpleDateFormat(pattern, locale).apply {
            timeZone = TimeZone.getDefault()
        }
    }

    private fun SimpleDateFormat.toUtc(): SimpleDateFormat {
        timeZone = TimeZone.getTimeZone("UTC")
        return this
    }
}
