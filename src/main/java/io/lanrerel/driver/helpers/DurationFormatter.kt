/*
 * Formats a count with a singular or plural time-unit label read from string resources through the
 * application instance. formatDuration joins the number with the label that getUnitLabel picks.
 */
package io.lanrerel.driver.helpers

import com.oga.driver.R
import io.lanrerel.driver.app.SplytApplication

object DurationFormatter {
    private val appNamePlaceholder = "\${app_name}"
    private val appWebsitePlaceholder = "\${app_website}"

    enum class DurationUnit {
        MINS,
        MINUTES,
        SECONDS
    }

    fun formatDuration(amount: Int?, timeUnitType: DurationUnit): String =
            "$amount ${getUnitLabel(amount?.toLong(), timeUnitType)}"

    fun getUnitLabel(count: Long?, timeUnit: DurationUnit): String {
        // Only exactly 1 counts as singular, so 0, negatives and a null count all take the plural
        // label.
        val pluralize = count != 1L
        val stringId: Int = when (timeUnit) {
            DurationUnit.MINS -> if (pluralize) R.string.unit_time_mins else R.string.unit_time_min
            DurationUnit.MINUTES -> if (pluralize) R.string.unit_time_minutes else R.string.unit_time_minute
            DurationUnit.SECONDS -> if (pluralize) R.string.unit_time_seconds else R.string.unit_time_second
            else -> R.string.generic_unknown
        }

        return SplytApplication.application.getString(stringId)
    }
}
