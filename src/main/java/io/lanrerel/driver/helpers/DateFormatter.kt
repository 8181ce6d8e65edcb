/*
 * Formats a Date as a weekday name, a full date or an hour-minute time, using the shared formats
 * in DateFormats.
 */
package io.lanrerel.driver.helpers

import java.util.Date

object DateFormatter {
    fun formatDay(date: Date): String = DateFormats.dayName.format(date)
    fun formatDate(date: Date): String = DateFormats.dateFormat.format(date)
    fun formatTime(date: Date): String = DateFormats.timeFormat.format(date)
}
