/*
 * Passes fused location updates from a GoogleApiClient to a LocationDelegate. start() requests
 * updates if the client is connected; otherwise it begins or awaits a connection and sets
 * startPending, and onConnected replays start(). stop() clears the pending start, removes updates
 * and disconnects. ensureEnabled checks Play Services and then the device location settings, which
 * may prompt the user through the given activity. Failure flags and timestamps are recorded along
 * the way and reported by getDebugInfo.
 */
package com.zalretro.common.location

import android.app.Activity
import android.content.Context
import android.content.IntentSender
import android.location.Location
import android.os.Bundle
import android.util.Log
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResult
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.zalretro.common.model.LocationPriority
import java.util.Date

class GmsLocationProvider(context: Context, delegate: LocationDelegate) :
        LocationProvider(delegate),
        ConnectionCallbacks,
        OnConnectionFailedListener,
        LocationListener {

    /**
     * Built once per provider. This object receives both the connection callbacks and the
     * connection failures.
     */
    private val apiClient: GoogleApiClient = GoogleApiClient.Builder(context)
            .addApi(LocationServices.API)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .build()
    /**
     * Cached after its first build, so later changes to the delegate's accuracy or intervals are
     * not picked up.
     */
    private var locationRequest: LocationRequest? = null

    // state and diagnostics
    private var startPending = false
    /**
     * True from a successful update request until stop(). isActive reports this flag.
     */
    private var updatesRunning = false
    /**
     * This flag and the three below are set to true on failure and are never reset, so they record
     * whether a failure has ever happened.
     */
    private var connectionFailed = false
    private var connectionSuspended = false
    private var startTrackingFailed = false
    private var getLocationFailed = false
    /**
     * Stamped on each delivered fix. It is reported only once it is non-null.
     */
    private var lastLocationDate: Date? = null
    private var startDate: Date? = null
    private var stopDate: Date? = null

    /**
     * {@inheritDoc}
     */
    @Synchronized
    override fun start() {
        // There are three cases: connected (request updates), idle (start connecting and mark
        // pending), and already connecting (only mark pending).
        if (apiClient.isConnected()) {
            // Prevents registering the listener twice while updates are running.
            if (!updatesRunning) {
                try {
                    LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, buildLocationRequest(), this)
                    updatesRunning = true
                    startDate = Date()
                } catch (e: SecurityException) {
                    Log.e("SplytLocationManager", "Failed to start location updates", e)
                    startTrackingFailed = true
                }

            }
        } else if (!apiClient.isConnecting()) {
            // connect() is asynchronous. startPending makes onConnected call start() again once
            // the connection is up.
            apiClient.connect()
            startPending = true
        } else {
            startPending = true
        }
    }

    /**
     * {@inheritDoc}
     */
    @Synchronized
    override fun stop() {
        // Cleared even while still connecting, so updates do not begin on connect.
        startPending = false
        // When the client is not connected, only the pending flag is cleared. A connection in
        // progress is not cancelled, and onConnected will still report the provider as started.
        if (apiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this)
            // Disconnecting means the next start() has to reconnect and will go through the
            // pending path.
            apiClient.disconnect()
            updatesRunning = false
            stopDate = Date()
        }
    }

    override fun getLastLocation(): Location? {
        try {
            // A SecurityException is recorded in getLocationFailed and turned into a null result.
            return LocationServices.FusedLocationApi.getLastLocation(apiClient)
        } catch (e: SecurityException) {
            getLocationFailed = true
            return null
        }

    }

    override val isActive: Boolean
        get() = updatesRunning

    // ***************************************
    // Location Services Delegate Methods
    // ***************************************
    /**
     * {@inheritDoc}
     */
    override fun onConnected(connectionHint: Bundle?) {
        // The delegate is told the provider started on every connection, including connections
        // begun by ensureEnabled or ones whose pending start was cancelled by stop().
        if (startPending) {
            startPending = false
            start()
        }
        delegate.onProviderStarted(this)
    }

    /**
     * {@inheritDoc}
     */
    override fun onConnectionSuspended(cause: Int) {
        // Only flags the suspension and notifies the delegate. updatesRunning is left as it was.
        connectionSuspended = true
        delegate.onProviderStopped(this)
    }

    /**
     * {@inheritDoc}
     */
    override fun onConnectionFailed(result: ConnectionResult) {
        connectionFailed = true
        delegate.onProviderFailed(this, result)

    }

    /**
     * {@inheritDoc}
     */
    override fun onLocationChanged(location: Location) {
        // Every fix is forwarded without any comparison with earlier ones.
        lastLocationDate = Date()
        delegate.onLocationChanged(location)
    }

// ***************************************
// Private Methods
// ***************************************

    /**
     * Build location request
     *
     * @return the location request
     */
    private fun buildLocationRequest(): LocationRequest {

        // Built lazily on the first start() or ensureEnabled call, from the delegate's accuracy
        // and intervals.
        if (locationRequest== null) {
            locationRequest = LocationRequest.create()
            locationRequest!!.setPriority(getRequestPriority())
            locationRequest!!.setInterval(delegate.intervalMs)
            locationRequest!!.setFastestInterval(delegate.fastestIntervalMs)
        }
        return locationRequest!!
    }

    /**
     * Get request priority
     *
     * @return request priority
     */
    private fun getRequestPriority(): Int {
        return toRequestPriority(delegate.accuracy)
    }

    /**
     * The when covers all four LocationPriority values, so each one maps to exactly one request
     * priority.
     */
    private fun toRequestPriority(priority: LocationPriority): Int {
        return when (priority) {
            LocationPriority.ACCURACY -> LocationRequest.PRIORITY_HIGH_ACCURACY
            LocationPriority.BALANCED_POWER -> LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
            LocationPriority.LOW_POWER -> LocationRequest.PRIORITY_LOW_POWER
            LocationPriority.NO_POWER -> LocationRequest.PRIORITY_NO_POWER
        }
    }

    /**
     * Returns true only when the client is connected and the settings check has been issued. When
     * disconnected, it starts connecting and returns false, and when already connecting it returns
     * false, so the caller must call again after connecting. This connect does not set
     * startPending.
     */
    override fun ensureEnabled(force: Boolean, activity: Activity): Boolean {
        var valid = false
        if (checkPlayServices(activity)) {
            if (!apiClient.isConnected() && !apiClient.isConnecting()) {
                apiClient.connect()
            } else if (!apiClient.isConnecting()) {
                val request = buildLocationRequest()
                val builder = LocationSettingsRequest.Builder()
                        .addLocationRequest(request)


                // Asks for the settings dialog to be shown whenever a change is needed.
                builder.setAlwaysShow(true)
                LocationServices.SettingsApi.checkLocationSettings(apiClient, builder.build())
                        .setResultCallback(SettingsResultCallback(activity))
                valid = true
            }
        }
        return valid
    }

    /**
     * Check google play services
     *
     * @return false when there is no activity or a resolvable Play Services error dialog was shown
     */
    private fun checkPlayServices(activity: Activity?): Boolean {
        // A null activity gives false. A resolvable error shows the Play Services dialog and gives
        // false. SUCCESS or a non-resolvable error gives true.
        var isPlayServicesAvailable = false
        if (activity != null) {
            val googleAPI = GoogleApiAvailability.getInstance()
            val result = googleAPI.isGooglePlayServicesAvailable(activity)
            if (result != ConnectionResult.SUCCESS && googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(activity, result, 0).show()
            } else {
                isPlayServicesAvailable = true
            }
        }
        return isPlayServicesAvailable
    }

    /**
     * Holds the activity so a needed resolution can be launched from it with request code 1, and
     * the outcome returns to that activity. SUCCESS, SETTINGS_CHANGE_UNAVAILABLE and a failed
     * launch do nothing.
     */
    private class SettingsResultCallback(private val activity: Activity) : ResultCallback<LocationSettingsResult> {

        override fun onResult(result: LocationSettingsResult) {
            val status = result.status
            val states = result.locationSettingsStates

            when (status.statusCode) {
                LocationSettingsStatusCodes.SUCCESS -> {
                }
                LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> try {
                    status.startResolutionForResult(activity, REQUEST_CHECK_SETTINGS)
                } catch (e: IntentSender.SendIntentException) {
                }

                LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> {
                }
            }
        }

        companion object {

            private val REQUEST_CHECK_SETTINGS = 1
        }
    }

    override fun getDebugInfo(): Map<String, Any> {
        val result = HashMap<String, Any>()
        // Reports whether the location API in particular is connected, separately from the
        // client's overall state.
        val connected = apiClient.hasConnectedApi(LocationServices.API)
        result["api_client_connected"] = describeConnectionState(apiClient)
        result["api_client_location_api_connected"] = connected
        result["api_client_had_connection_failure"] = connectionFailed
        result["api_client_had_connection_suspended"] = connectionSuspended
        result["api_client_had_start_tracking_ex"] = startTrackingFailed
        result["api_client_had_get_location_ex"] = getLocationFailed

        // Local copies let the nullable vars be smart-cast to non-null before they are stored in
        // the map.
        val lastLocationDate = lastLocationDate
        if (lastLocationDate != null)
            result["api_client_last_location_date"] = lastLocationDate

        val startDate = startDate
        if (startDate != null)
            result["api_client_start_date"] = startDate

        val stopDate = stopDate
        if (stopDate != null)
            result["api_client_stop_date"] = stopDate

        return result
    }

    private fun describeConnectionState(apiClient: GoogleApiClient): String {
        // Connecting is checked first, so a client still connecting is never reported as
        // connected.
        if (apiClient.isConnecting())
            return "connecting"
        else if (apiClient.isConnected())
            return "connected"
        else
            return "disconnected"
    }
}
