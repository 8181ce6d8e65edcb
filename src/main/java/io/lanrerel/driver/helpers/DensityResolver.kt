/*
 * Maps the display's densityDpi to one of the named density buckets, and any dpi value not listed
 * here yields UNKNOWN.
 */
package io.lanrerel.driver.helpers

import android.content.Context
import android.util.DisplayMetrics

object DensityResolver {
    enum class ScreenDensity {
        UNKNOWN,
        LDPI,
        MDPI,
        HDPI,
        XHDPI,
        XXHDPI,
        XXXHDPI
    }

    fun getDensity(context: Context): ScreenDensity {
        return when(context.resources.displayMetrics.densityDpi) {
            DisplayMetrics.DENSITY_LOW -> ScreenDensity.LDPI
            DisplayMetrics.DENSITY_MEDIUM -> ScreenDensity.MDPI
            // Intermediate densities round up: TV joins HDPI, 280 joins XHDPI, 360 to 420 join
            // XXHDPI and 560 joins XXXHDPI.
            DisplayMetrics.DENSITY_TV,
            DisplayMetrics.DENSITY_HIGH -> ScreenDensity.HDPI
            DisplayMetrics.DENSITY_280,
            DisplayMetrics.DENSITY_XHIGH -> ScreenDensity.XHDPI
            DisplayMetrics.DENSITY_360,
            DisplayMetrics.DENSITY_400,
            DisplayMetrics.DENSITY_420,
            DisplayMetrics.DENSITY_XXHIGH -> ScreenDensity.XXHDPI
            DisplayMetrics.DENSITY_560,
            DisplayMetrics.DENSITY_XXXHIGH -> ScreenDensity.XXXHDPI
            else -> ScreenDensity.UNKNOWN
        }
    }
}
