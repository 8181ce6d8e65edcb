/*
 * Groups app constants for timers, the store link format, photo sampling and download sizes;
 * profilePhotoSize picks a download edge from screen density.
 */
package io.lanrerel.driver.model.config

import android.content.Context
import io.lanrerel.driver.app.SplytApplication
import io.lanrerel.driver.helpers.DensityResolver

object ProfilePhotoSizes {

    const val APP_NAME = "FleetApp"

    const val LOCATION_UPDATE_TIMER_INTERVAL_JOURNEY = 10 * 1000L

    const val LOCATION_UPDATE_TIMER_INTERVAL_IDLE = 30 * 1000L

    const val INCOMING_LOOKUP_TIMEOUT = 15L

    /**
     * The %s is filled with a package id via String.format to build a Play Store link.
     */
    const val PLAY_STORE_APP_URL_FORMAT = "market://details?id=%s"

    const val PROFILE_PHOTO_SAMPLE_WIDTH = 1280

    const val PROFILE_PHOTO_SAMPLE_HEIGHT = 960

    const val PROFILE_PHOTO_COMPRESSION_PERCENT = 95

    const val PROFILE_PHOTO_DOWNLOAD_SIZE_XXHDPI = 300

    const val PROFILE_PHOTO_DOWNLOAD_SIZE_MDPI = 100

    @Suppress("WeakerAccess")
    fun profilePhotoSize(context: Context?): Int {
        // A null context falls back to the application context, so callers without one still get a
        // size.
        val nonNullContext = if (context != null) context else SplytApplication.application
        val density = DensityResolver.getDensity(nonNullContext)
        // Only MDPI gets 100; every other density, lower or higher, gets 300.
        return when (density) {
            DensityResolver.ScreenDensity.MDPI -> PROFILE_PHOTO_DOWNLOAD_SIZE_MDPI
            else -> PROFILE_PHOTO_DOWNLOAD_SIZE_XXHDPI
        }
    }
}
