package io.lanrerel.driver.model.config

import android.util.TypedValue
import com.google.android.gms.maps.model.LatLng
import com.zalretro.common.model.LocationPriority as LocationAccuracy
import com.oga.driver.R
import io.lanrerel.driver.app.SplytApplication

@Suppress("WeakerAccess")
object LocationPriority {

    @JvmField
    val ACCURACY = LocationAccuracy.ACCURACY

    /**
     * These constants differ from the resource-backed default in defaultLatLng below.
     */
    const val LOCATION_DEFAULT_LATITUDE = 50.85

    const val LOCATION_DEFAULT_LONGITUDE = 4.35

    /** Min duration between location updates (in milliseconds).  */
    const val MINIMUM_LOCATION_UPDATE_TIME_FASTEST = 10000L

    /** Interval between location updates (in milliseconds).  */
    const val MINIMUM_LOCATION_UPDATE_TIME = 15000L

    /** Minimum distance between consecutively computed mocked locations.  */
    const val MINIMUM_DISTANCE_BETWEEN_MOCKED = 1000

    /** Minimum amount of good location updates required.  */
    const val MINIMUM_GOOD_LOCATIONS_REQUIRED = 2

    /**
     * Location time (in milliseconds) when it's considered the location is significantly
     * aged and unusable.
     */
    const val LOCATION_SIGNIFICANTLY_AGED_TIME = 120000L
    /**
     * Location time (in milliseconds) when it's considered acceptable.
     * This is twice as big as the MINIMUM_LOCATION_UPDATE_TIME.
     */
    const val LOCATION_SETTINGS_MINIMUM_TIME = 2 * MINIMUM_LOCATION_UPDATE_TIME

    private fun getDefaultLatitude(): Double {
        val outValue = TypedValue()
        // The coordinate is stored as a dimen resource and read back as a float, so its precision
        // is limited to that of a float.
        SplytApplication.application.resources.getValue(R.dimen.app_default_location_lat, outValue, true)
        return outValue.float.toDouble()
    }

    private fun getDefaultLongitude(): Double {
        val outValue = TypedValue()
        SplytApplication.application.resources.getValue(R.dimen.app_default_location_lng, outValue, true)
        return outValue.float.toDouble()
    }

    /**
     * The resources are read again on each access, so the value is never cached.
     */
    val defaultLatLng: LatLng
        get() = LatLng(getDefaultLatitude(), getDefaultLongitude())

}
