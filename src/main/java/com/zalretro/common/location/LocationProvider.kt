package com.zalretro.common.location

import android.app.Activity
import android.location.Location

/**
 * Abstract location provider that can start/stop location updates
 * and query the last known location.
 */
abstract class LocationProvider(val delegate: LocationDelegate) {

    abstract fun start()

    /**
     * Returns whether location settings could be checked or confirmed; implementations may show UI
     * on the given activity.
     */
    abstract fun ensureEnabled(force: Boolean, activity: Activity): Boolean

    abstract fun stop()

    abstract fun getLastLocation(): Location?

    abstract val isActive: Boolean

    /**
     * Diagnostic key/value pairs; keys differ per implementation.
     */
    abstract fun getDebugInfo(): Map<String, Any>
}
