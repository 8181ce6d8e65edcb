/*
 * Defines the callbacks that location providers call, plus overridable request settings.
 * GmsLocationProvider uses accuracy, intervalMs and fastestIntervalMs, while
 * AndroidLocationProvider uses fastestIntervalMs as its minimum time and minDistance as its
 * minimum distance.
 */
package com.zalretro.common.location

import android.location.Location
import com.google.android.gms.common.ConnectionResult
import com.zalretro.common.model.LocationPriority

/**
 * Callbacks for location provider events, plus the settings providers request updates with.
 */
abstract class LocationDelegate {

    abstract fun onLocationChanged(location: Location)

    abstract fun onProviderStarted(provider: LocationProvider)

    abstract fun onProviderFailed(provider: LocationProvider, result: ConnectionResult)

    abstract fun onProviderStopped(provider: LocationProvider)

    open val accuracy: LocationPriority
        get() = LocationConfig.ACCURACY

    open val intervalMs: Long
        get() = DEFAULT_INTERVAL_MS

    /**
     * Half the default interval, which is 30000 / 2 = 15000 ms.
     */
    open val fastestIntervalMs: Long
        get() = DEFAULT_FASTEST_INTERVAL_MS

    open val minDistance: Long
        get() = DEFAULT_MINIMUM_DISTANCE

    companion object {

        /** Default update interval: 30 seconds. */
        const val DEFAULT_INTERVAL_MS: Long = 1000 * 30

        /** Default fastest update interval: 15 seconds. */
        const val DEFAULT_FASTEST_INTERVAL_MS = DEFAULT_INTERVAL_MS / 2
        /**
         * Ten units, passed by AndroidLocationProvider as the minimum distance in metres between
         * updates.
         */
        private const val DEFAULT_MINIMUM_DISTANCE: Long = 10
    }
}
