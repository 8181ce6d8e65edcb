/*
 * Passes fixes from the platform LocationManager's GPS and network providers to a
 * LocationDelegate, using the delegate's fastest interval and minimum distance as the update
 * thresholds. start() registers this object as the listener for each enabled provider and tells
 * the delegate once, on the main handler, that the provider started. stop() unregisters it again.
 * Each incoming fix is compared with the last accepted one through
 * LocationHelper.isBetterLocation, and only accepted fixes are stored and forwarded. start and
 * stop are synchronized on the instance and share the started flag.
 */
package com.zalretro.common.location

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import com.zalretro.common.util.LocationHelper
import com.zalretro.common.util.MainHandler

/**
 * Location provider backed by a standard [LocationManager], used in development mode.
 */
class AndroidLocationProvider(context: Context, delegate: LocationDelegate) : LocationProvider(delegate),
                                                                                               LocationListener {

    private val locationManager: LocationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private var started = false
    private var lastLocation: Location? = null

    /**
     * {@inheritDoc}
     */
    @Synchronized
    override fun start() {
        // A missing permission throws out of the loop before started is set, so no start
        // notification is posted.
        try {
            val minTimeMs = delegate.fastestIntervalMs
            val minDistanceM = delegate.minDistance.toFloat()

            // Request updates from each enabled provider
            val providers = arrayOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            // If neither provider is enabled, nothing is requested, yet started still becomes true
            // and the delegate is told the provider started.
            for (provider in providers)
                if (locationManager.isProviderEnabled(provider)) locationManager.requestLocationUpdates(provider,
                                                                                                        minTimeMs,
                                                                                                        minDistanceM,
                                                                                                        this)
            // Repeated start calls request updates again, but the delegate is notified only on the
            // first call after construction or after a stop.
            if (!started)
                MainHandler.post {
                    delegate.onProviderStarted(this@AndroidLocationProvider)
                }
            started = true

        } catch (se: SecurityException) {
            // Missing location permission is ignored.
        }

    }

    /**
     * {@inheritDoc}
     */
    @Synchronized
    override fun stop() {
        try {
            // A single removeUpdates call detaches this listener from both providers.
            locationManager.removeUpdates(this)
            started = false
        } catch (se: SecurityException) {
            // Missing location permission is ignored.
        }

    }

    override val isActive: Boolean
        get() = started

    private val isGpsEnabled: Boolean
        get() = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)

    override fun getLastLocation(): Location? = lastLocation

    // ***************************************
    // Location Services Delegate Methods
    // ***************************************
    /**
     * {@inheritDoc}
     */
    override fun onLocationChanged(location: Location) {
        // The time window is 1000 × 60 × 2 = 120000 ms, which is two minutes. Fixes that fail the
        // comparison are dropped without notice and do not replace lastLocation.
        if (LocationHelper.isBetterLocation(location, lastLocation, 1000L * 60 * 2)) {
            lastLocation = location
            delegate.onLocationChanged(location)
        }
    }

    override fun onStatusChanged(provider: String, status: Int, extras: Bundle?) {

    }

    /**
     * Shows a dialog only when GPS is off. The method returns false in every case, so callers
     * never see location as confirmed enabled here.
     */
    override fun ensureEnabled(force: Boolean, activity: Activity): Boolean {
            if (!isGpsEnabled) {
                AlertDialog.Builder(activity)
                        .setTitle("DEV MODE")
                        .setMessage("Please enable location services.")
                        .setPositiveButton("OK", null)
                        .create()
                        .show()
            }

        return false
    }

    /**
     * Returns fixed flags that mark this as the development-mode provider.
     */
    override fun getDebugInfo(): Map<String, Any> {
        return hashMapOf(Pair("dev_mode", true),
                         Pair("panic", true))
    }

    override fun onProviderEnabled(provider: String?) {
        // no-op
    }

    override fun onProviderDisabled(provider: String?) {
        // no-op
    }
}
