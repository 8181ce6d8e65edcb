/*
 * Single process-wide source of device locations for the driver app. A lazily created provider
 * feeds fixes into handleLocation, which drops mock or near-mock fixes, keeps only fixes rated
 * better than the last passed one and hands them to registered listeners. Listeners drive the
 * provider's life: startUpdates runs it only when at least one listener exists, and removing the
 * last listener stops it. The last passed fix, the last mock fix and the lost flag are plain
 * fields updated from provider callbacks. checkLocationSettings separately asks the provider to
 * ensure location is enabled, at most once per 30 seconds unless forced.
 */
package io.lanrerel.driver.location

import android.app.Activity
import android.content.pm.PackageManager
import android.location.Location
import android.os.Build
import android.provider.Settings
import android.text.format.DateUtils
import com.google.android.gms.common.ConnectionResult
import com.zalretro.common.ListenerSet
import com.zalretro.common.location.LocationDelegate
import com.zalretro.common.location.LocationProvider as LocationManager
import com.zalretro.common.model.LocationPriority
import com.zalretro.common.util.LocationHelper
import com.zalretro.common.util.ViewUtil
import io.lanrerel.driver.Logger
import io.lanrerel.driver.app.SplytApplication
import io.lanrerel.driver.helpers.ApplicationHelper
import io.lanrerel.driver.cache.geo.GeoLocation
import io.lanrerel.driver.util.asLatLng
import io.lanrerel.driver.model.config.LocationPriority as DriverLocationPriority
import java.util.Date
import java.util.HashMap

object LocationTracker {

    private const val SETTINGS_CHECK_TIMEOUT = 30 * DateUtils.SECOND_IN_MILLIS
    /**
     * Created on first use without locking, so the first access must come from one thread. The
     * delegate routes every provider fix and the start event into handleLocation.
     */
    private val locationManager: LocationManager by lazy(LazyThreadSafetyMode.NONE) {
        LocationHelper.createLocationProvider(SplytApplication.application, object : LocationDelegate() {

            override fun onLocationChanged(location: Location) = handleLocation(location)

            // On start, seeds listeners with the provider's last fix, else the app's saved last
            // position, else the fixed default location. Whichever is used still goes through the
            // trust and better-fix checks before onProviderStarted is sent.
            override fun onProviderStarted(provider: LocationManager) {
                // fallback to last known location
                handleLocation(
                    locationManager.getLastLocation()
                        ?: ApplicationHelper.lastLocation?.let { ViewUtil.toLocation(it) }
                        ?: createDefaultLocation()
                )
                listeners.forEach { it.onProviderStarted(LocationTracker) }
                lastPassedDate = Date()
            }

            override fun onProviderStopped(provider: LocationManager) {
                Logger.logError(false, "Location services paused.", null)
            }

            override fun onProviderFailed(provider: LocationManager, result: ConnectionResult) {
                Logger.reportError("Failed to start location services: $result", null)
            }

            override val intervalMs = 15_000L

            override val fastestIntervalMs = 10_000L

            override val accuracy: LocationPriority = DriverLocationPriority.ACCURACY
        })
    }
    private val listeners = ListenerSet<Listener>()
    private var lastSettingsCheck = 0L
    private var lastPassedDate: Date? = null
    private var lastRejectedDate: Date? = null
    private var lastPassedLocation: Location? = null
    /**
     * Most recent fix that came from a mock source. It is cleared after more than two genuine
     * fixes in a row.
     */
    var lastMockLocation: Location? = null
        private set
    private var fixesSinceMock = 0
    /**
     * True from an untrusted fix until the next trusted one. Listeners hear only the transitions,
     * not every fix.
     */
    var locationLost = false
        private set

    /**
     * Reads the provider's last fix again on every access, and is null when the provider has none.
     */
    val currentLocation: GeoLocation?
        get() {
            val location = locationManager.getLastLocation()
            return if (location != null) {
                GeoLocation(location, false)
            } else null
        }

    /**
     * Prefers the provider's current fix, wrapped with false, and falls back to the last fix
     * passed to listeners, wrapped with true.
     */
    val bestLocation: GeoLocation?
        get() = currentLocation ?: getLastPassedLocation()

    interface Listener {
        fun onLocationChanged(location: Location)
        fun onProviderStarted(sender: LocationTracker)
        fun onLocationRejected(location: Location)
        fun onLocationRestored()
    }

    fun getLastPassedLocation(): GeoLocation? {
        return lastPassedLocation?.let { GeoLocation(it, true) }
    }

    val isManagerActive: Boolean
        get() = locationManager.isActive

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        // Stops the provider only when this call actually removed the listener and left the set
        // empty.
        if (listeners.remove(listener) && listeners.isEmpty()) stopUpdates()
    }

    fun startUpdates() {
        if (!isManagerActive && !listeners.isEmpty()) locationManager.start()
    }

    fun stopUpdates() {
        if (isManagerActive) locationManager.stop()
    }

    @Synchronized
    fun checkLocationSettings(force: Boolean, activity: Activity) {
        // Without force, a new check runs only when more than 30 s have passed since the last
        // successful one. The timestamp moves only when ensureEnabled returns true, so a check
        // that returned false can run again at once.
        val minTimePassed = System.currentTimeMillis() - lastSettingsCheck > SETTINGS_CHECK_TIMEOUT
        Logger.logDebug("Checking location settings... min time -> ($minTimePassed) force -> ($force)")
        if ((force || minTimePassed) && locationManager.ensureEnabled(force, activity)) {
            lastSettingsCheck = System.currentTimeMillis()
        }
    }

    private fun handleLocation(location: Location?) {
        location?.let {
            // Untrusted fixes are never passed on. onLocationRejected fires only for the first
            // rejection after a trusted fix, not for each one.
            if (!isTrustedLocation(location)) {
                if (!locationLost) {
                    locationLost = true
                    listeners.forEach { it.onLocationRejected(location) }
                }
            } else {
                if (locationLost) {
                    locationLost = false
                    listeners.forEach { it.onLocationRestored() }
                }
                // A trusted fix replaces the last passed one when nothing has passed yet or when
                // the helper, called with 120_000 ms, rates it better. ApplicationHelper's saved
                // position is updated alongside it.
                if (isBetterLocation(location, lastPassedLocation)) {
                    lastPassedLocation = location
                    ApplicationHelper.lastLocation = location.asLatLng()
                    listeners.forEach { it.onLocationChanged(location) }
                    lastPassedDate = Date()
                } else {
                    // do not pass location to listeners
                    lastRejectedDate = Date()
                }
            }
        }
    }

    private fun isBetterLocation(newLocation: Location, oldLocation: Location?): Boolean {
        return oldLocation == null || LocationHelper.isBetterLocation(newLocation, oldLocation, 120_000L)
    }

    private fun createDefaultLocation(): Location {
        return Location("none").also {
            // Brussels
            it.latitude = DriverLocationPriority.LOCATION_DEFAULT_LATITUDE
            it.longitude = DriverLocationPriority.LOCATION_DEFAULT_LONGITUDE
        }
    }

    private fun isTrustedLocation(location: Location): Boolean {
        var isTrusted = false
        // A mock fix resets the counter and is itself never trusted.
        if (isMockLocation(location)) {
            lastMockLocation = location
            fixesSinceMock = 0
        } else {
            // Counts genuine fixes since the last mock one, capped at 100000 so it cannot
            // overflow. Example: after a mock fix, genuine fixes 1 and 2 are trusted only if more
            // than 1000 m from it. On the third, the mock fix is forgotten and the fix is trusted.
            fixesSinceMock = Math.min(++fixesSinceMock, 100_000)
            if (fixesSinceMock > 2) lastMockLocation = null

            // check if distance jump is too large vs last mock location (1km)
            isTrusted = lastMockLocation == null || location.distanceTo(lastMockLocation) > 1000
        }
        return isTrusted
    }

    private fun isMockLocation(location: Location): Boolean {
        // From API 18 each fix carries its own mock flag. Before that the global mock-location
        // setting is read, so while it is enabled every fix counts as mock.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            location.isFromMockProvider
        } else {
            Settings.Secure.getString(
                SplytApplication.application.applicationContext.contentResolver,
                Settings.Secure.ALLOW_MOCK_LOCATION
            ) == "1"
        }
    }

    /**
     * Lists package names of installed apps whose manifests request ACCESS_MOCK_LOCATION. A
     * package that can no longer be looked up is skipped.
     */
    fun getMockLocationApps(): ArrayList<String> {
        val context = SplytApplication.application.applicationContext
        val pm = context.packageManager
        val packages = pm.getInstalledApplications(PackageManager.GET_META_DATA)
        val mockLocationApps = ArrayList<String>()
        packages.forEach {
            try {
                val packageInfo = pm.getPackageInfo(it.packageName, PackageManager.GET_PERMISSIONS)
                // Get Permissions
                val requestedPermissions = packageInfo.requestedPermissions
                if (requestedPermissions != null) {
                    for (i in requestedPermissions.indices) {
                        if (requestedPermissions[i] == android.Manifest.permission.ACCESS_MOCK_LOCATION) {
                            mockLocationApps.add(it.packageName)
                        }
                    }
                }
            } catch (ignored: PackageManager.NameNotFoundException) {
            }
        }
        return mockLocationApps
    }

    val debugInfo: Map<String, Any?>
        get() {
            val infoMap: MutableMap<String, Any?> = HashMap()
            infoMap["location_manager"] = locationManager.getDebugInfo()
            infoMap["listeners"] = listeners.toString()
            // The two dates appear only once a fix has been passed on or held back.
            lastPassedDate?.also { infoMap["location_passed_to_listeners_date"] = it }
            lastRejectedDate?.also { infoMap["location_not_passed_to_listeners_date"] = it }
            return infoMap
        }

}
