package com.zalretro.common.util

import android.content.Context
import android.location.Location
import com.zalretro.common.location.AndroidLocationProvider
import com.zalretro.common.location.GmsLocationProvider
import com.zalretro.common.location.LocationDelegate
import com.zalretro.common.location.LocationProvider

/**
 * Helper that picks a location provider and compares location fixes
 */
object LocationHelper {

    /**
     * Falls back to the framework provider whenever the Play services class lookup fails, so
     * callers get a provider either way.
     */
    fun createLocationProvider(context: Context, delegate: LocationDelegate): LocationProvider =
        if (isPlayServicesAvailable()) GmsLocationProvider(context, delegate)
        else AndroidLocationProvider(context, delegate)

    fun isPlayServicesAvailable(): Boolean =
        try {
            // Only the presence of this class is checked, never what it is; a missing class means
            // the Play services location library is not on the classpath.
            Class.forName("com.google.android.gms.location.LocationServices")
            true
        } catch (e: ClassNotFoundException) {
            false
        }

    @Suppress("MagicNumber")
    fun isBetterLocation(location: Location?, currentBestLocation: Location?, minTimeDelta: Long): Boolean {
        if (currentBestLocation == null) {
            // A new location is always better than no location
            return true
        }
        // A null candidate never replaces an existing fix; the null check on the current fix comes
        // first, so two nulls return true.
        if (location == null) {
            return false
        }

        // Check whether the new location fix is newer or older
        val timeDelta: Long = location.time - currentBestLocation.time
        // With minTimeDelta 120000, a fix 130000 ms newer wins outright and one 130000 ms older
        // loses, whatever its accuracy.
        val isSignificantlyNewer: Boolean = timeDelta > minTimeDelta
        val isSignificantlyOlder: Boolean = timeDelta < -minTimeDelta
        val isNewer: Boolean = timeDelta > 0

        // If it's been more than minTimeDelta since the current location, use the new location
        if (isSignificantlyNewer) {
            return true
            // If the new location is more than minTimeDelta older, it must be worse
        } else if (isSignificantlyOlder) {
            return false
        }

        // Check whether the new location fix is more or less accurate
        val accuracyDelta: Int = (location.accuracy - currentBestLocation.accuracy).toInt()
        val isLessAccurate: Boolean = accuracyDelta > 0 // value greater than 0 for less accurate
        val isMoreAccurate: Boolean = accuracyDelta < 0
        // A newer fix up to 200 m less accurate is still accepted, but only from the same
        // provider.
        val isSignificantlyLessAccurate: Boolean = accuracyDelta > 200

        // Check if the old and new location are from the same provider
        val isFromSameProvider: Boolean = LocationHelper.equalsNullable(location.provider, currentBestLocation.provider)

        // Determine location quality using a combination of timeliness and accuracy
        return if (isMoreAccurate) {
            true
        } else if (isNewer && !isLessAccurate) {
            true
        } else isNewer && !isSignificantlyLessAccurate && isFromSameProvider
    }

    /**
     * Checks whether two providers are the same
     */
    @Suppress("UseCheckOrError")
    fun equalsNullable(a: String?, b: String?): Boolean =
        if (a != null) a == b else b == null

}
