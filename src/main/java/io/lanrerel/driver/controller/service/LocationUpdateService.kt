/*
 * A started service that, while the driver is online and holds an access token, collects locations
 * from LocationTracker, queues them and uploads them on a timer through LocationUpdateController.
 * refreshServiceState is the hub: it is called on start, on driver and session events, when a
 * location is rejected or restored, before each upload and after each upload failure. It switches
 * the location updates, the periodic upload, the foreground notification, the journey push
 * listeners and the connectivity receiver on or off together. Locations flow from
 * onLocationChanged or the manual location into recordLocation, then into pendingLocations.
 * uploadCurrentLocations drains them, and some failed uploads are put back.
 */
package io.lanrerel.driver.controller.service

import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import android.net.ConnectivityManager
import android.os.IBinder
import android.support.v4.app.NotificationCompat
import com.zalretro.common.util.toLocation
import com.zalretro.network.exception.NetworkException
import com.zalretro.network.exception.RequestTimeoutException
import com.zalretro.network.exception.ResponseErrorException
import com.oga.driver.R
import io.lanrerel.driver.Logger
import io.lanrerel.driver.controller.cache.config.ConfigLoader
import io.lanrerel.driver.controller.sync.LocationUpdateController
import io.lanrerel.driver.controller.network.tracking.UpdateLocationsRequest
import io.lanrerel.driver.helpers.ApplicationHelper
import io.lanrerel.driver.location.LocationTracker
import io.lanrerel.driver.model.DriverUpdatedEvent
import io.lanrerel.driver.model.EnabledState
import io.lanrerel.driver.model.LocationEvent
import io.lanrerel.driver.model.LocationHolder
import io.lanrerel.driver.model.ServerSessionHolder
import io.lanrerel.driver.model.config.LocationSettings
import io.lanrerel.driver.model.config.ProfilePhotoSizes
import io.lanrerel.driver.model.dao.ApplicationStateDAO
import io.lanrerel.driver.model.dao.JourneyStateDAO
import io.lanrerel.driver.model.model.location.TrackedLocation
import io.lanrerel.driver.util.asLatLng
import io.lanrerel.driver.util.removeServerOffset
import io.lanrerel.driver.ui.activity.SplashActivity
import java.util.Date
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class LocationUpdateService  : Service(), LocationTracker.Listener {
    companion object {
        /**
         * Every call reaches onStartCommand, which re-checks the EventBus registration and
         * refreshes the service state.
         */
        fun startService(context: Context) {
            val intent = Intent(context, LocationUpdateService::class.java)
            context.startService(intent)
        }

        /**
         * The notification is rebuilt on each call with the same id, so a later call replaces the
         * shown one; this is how the connectivity receiver updates its text.
         */
        fun showForegroundNotification(service: Service) {
            val notificationIntent = Intent(service, SplashActivity::class.java)
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and updates it on
            // each call.
            val pendingIntent = PendingIntent.getActivity(service, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)
            val statusMessageResId = getStatusStringRes(service)
            val notification = NotificationCompat.Builder(service)
                    .setSmallIcon(R.drawable.icon_emblem_white)
                    .setContentTitle(service.getString(R.string.app_name))
                    .setContentIntent(pendingIntent)
                    .setContentText(service.getString(statusMessageResId))
                    .setOngoing(true)
                    .build()
            service.startForeground(2992, notification)
        }

        /**
         * A lost location takes precedence: the faking-GPS text is shown even when a network is
         * up. Connected or connecting counts as online; no active network counts as offline.
         */
        fun getStatusStringRes(context: Context): Int {
            val locationLost = LocationTracker.locationLost
            return when {
                locationLost -> R.string.service_driver_is_faking_gps
                else -> {
                    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    val activeNetwork = connectivityManager.activeNetworkInfo
                    val isConnected = activeNetwork?.isConnectedOrConnecting ?: false
                    if (isConnected) R.string.service_driver_is_online else R.string.service_driver_is_offline
                }
            }
        }

        /**
         * The elvis operator binds tighter than &&, so a null driver gives false and no session
         * check is needed.
         */
        fun isDriverOnline() = ApplicationStateDAO.driver?.isOnline() ?: false && ApplicationStateDAO.serverSession.hasAccessToken()

        /**
         * The journey interval applies while a journey exists and not all its groups have
         * finished; no journey, or a finished one, gives the idle interval.
         */
        fun getLocationIntervalMs(): Long {
            val journey = JourneyStateDAO.journey
            return if (journey != null && !journey.didAllGroupsFinish()) {
                ProfilePhotoSizes.LOCATION_UPDATE_TIMER_INTERVAL_JOURNEY
            } else {
                ProfilePhotoSizes.LOCATION_UPDATE_TIMER_INTERVAL_IDLE
            }
        }
    }

    /**
     * One thread runs the ticks, so two uploads from the timer never overlap; onDestroy shuts it
     * down.
     */
    private val scheduler = Executors.newSingleThreadScheduledExecutor()
    private var updateTask: ScheduledFuture<*>? = null
    private var locationUploader: LocationUpdateController? = null
    private var connectivityReceiver: BroadcastReceiver? = null
    /**
     * Starting at 0 makes the first tick always upload, since the elapsed time then exceeds any
     * threshold.
     */
    private var lastUpdateTime = 0L

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * Written from location callbacks and EventBus handlers and drained from the scheduler thread.
     * Being a set, it does not add an entry that is already present.
     */
    private val pendingLocations = CopyOnWriteArraySet<TrackedLocation>()
    private var lastLocation: TrackedLocation? = null

    override fun onCreate() {
        super.onCreate()
        setTrackingEnabled()
        // uploadCallback is declared further down but is already set here, because all properties
        // are initialised at construction, before onCreate runs.
        locationUploader = LocationUpdateController(this, uploadCallback)
        ReturnToAppController.register()
    }

    /**
     * onStartCommand runs on every startService call, and registering with EventBus twice throws,
     * hence the check. START_STICKY has the system restart the service after it is killed.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        refreshServiceState()
        onStart(intent, startId)
        return START_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        ReturnToAppController.unregister()
        scheduler.shutdownNow()
        LocationTracker.removeListener(this)
        unregisterConnectivityReceiver()
    }

    /**
     * Only ReturnToAppController is released here; the service itself keeps running.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        ReturnToAppController.unregister()
    }

    // ------ Location updates -----------------------------------------------------------------------

    private fun startLocationUpdates() {
        LocationTracker.addListener(this)
        LocationTracker.startUpdates()
    }

    private fun stopLocationUpdates() {
        LocationTracker.removeListener(this)
        LocationTracker.stopUpdates()
    }

    private fun startPeriodicUpload() {
        val driver = ApplicationStateDAO.driver
        // The updateTask == null check keeps repeated refreshes from stacking timers;
        // cancelPeriodicUpload clears the field so a later refresh can start one again.
        if (driver != null && driver.isOnline() && updateTask == null) {
            val initialDelayMs = 0L
            // The scheduler ticks every 10 s, the shorter of the two intervals, and the check
            // below skips ticks until the current interval has passed, give or take half a tick
            // for the ticks' jitter. With an active journey every tick uploads; otherwise every
            // third tick does, e.g. at 0 s, 30 s, 60 s.
            val periodMs = Math.min(ProfilePhotoSizes.LOCATION_UPDATE_TIMER_INTERVAL_IDLE, ProfilePhotoSizes.LOCATION_UPDATE_TIMER_INTERVAL_JOURNEY)
            updateTask = scheduler.scheduleAtFixedRate({
                val now = System.currentTimeMillis()
                if (now - lastUpdateTime > getLocationIntervalMs() - periodMs / 2) {
                    lastUpdateTime = now
                    uploadCurrentLocations()
                }
            }, initialDelayMs, periodMs, TimeUnit.MILLISECONDS)
        }
    }

    private fun cancelPeriodicUpload() {
        // true interrupts a tick that is in the middle of an upload.
        updateTask?.cancel(true)
        updateTask = null
    }

    // ------ Location events -----------------------------------------------------------------------

    override fun onProviderStarted(locationTracker: LocationTracker) {
    }

    /**
     * The device fix is always posted as a LocationHolder, even when the manual location replaces
     * it for recording. If manual mode is on but no manual location is set, null is recorded, and
     * recordLocation ignores it.
     */
    override fun onLocationChanged(location: Location) {
        EventBus.getDefault().post(LocationHolder(location))
        val actualLocation = if (LocationSettings.isManualLocationEnabled()) {
            ApplicationHelper.manualLocation?.toLocation()
        } else {
            location
        }
        recordLocation(actualLocation)
    }

    /**
     * Refreshing redraws the notification, so its text follows getStatusStringRes after a
     * rejection or a restore.
     */
    override fun onLocationRejected(location: Location) {
        refreshServiceState()
    }

    override fun onLocationRestored() {
        refreshServiceState()
    }

    // ------ Service state lifecycle -------------------------------------------------------------------

    @Synchronized
    private fun refreshServiceState(): Boolean {
        val isOnline = isDriverOnline()
        if (isOnline) {
            startLocationUpdates()
            startPeriodicUpload()
            showForegroundNotification(this)
            JourneyPushListenerManager.startPushListeners()
            registerConnectivityReceiver()
        } else {
            stopLocationUpdates()
            cancelPeriodicUpload()
            stopForeground(true)
            JourneyPushListenerManager.stopPushListeners()
            unregisterConnectivityReceiver()
        }
        return isOnline
    }

    /**
     * The null check keeps at most one receiver registered, and unregisterConnectivityReceiver
     * mirrors it. The receiver redraws the notification so its online/offline text follows
     * connectivity changes.
     */
    private fun registerConnectivityReceiver() {
        if (connectivityReceiver == null) {
            connectivityReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    showForegroundNotification(this@LocationUpdateService)
                }
            }
            registerReceiver(connectivityReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        }
    }

    private fun unregisterConnectivityReceiver() {
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver)
            connectivityReceiver = null
        }
    }

    // ------ Data operations -----------------------------------------------------------------------

    private fun recordLocation(location: Location?) {
        if (location != null) {
            // Stamped with device time minus the server offset, not the fix's own time.
            val serverTime = removeServerOffset(System.currentTimeMillis())
            val trackedLocation = TrackedLocation(location, Date(serverTime))
            lastLocation = trackedLocation
            addPendingLocation(trackedLocation)

            // The driver's stored position is also updated, so ApplicationStateDAO holds the
            // latest coordinates between uploads.
            val driver = ApplicationStateDAO.driver
            if (driver != null) {
                val latLng = location.asLatLng()
                if (latLng != null) {
                    driver.setLatLng(latLng)
                    ApplicationStateDAO.setDriver(driver)
                }
            }
        }
    }

    private fun uploadCurrentLocations() {
        // While the location is lost nothing is drained, so recorded locations wait in the queue
        // until it is restored.
        if (LocationTracker.locationLost) {
            return
        }
        val pendingUpdates = drainPendingLocations()
        Logger.logDebug("LocationUpdateService uploadCurrentLocations(): count:[%d]", pendingUpdates.size)
        val uploadMetadata = lastLocation
        // An empty queue still sends the last known location with fresh metadata. If no location
        // was ever recorded, nothing is sent.
        if (pendingUpdates.isEmpty() && uploadMetadata != null) {
            uploadMetadata.generateMetadata()
            pendingUpdates.add(uploadMetadata)
        }
        if (pendingUpdates.isNotEmpty()) {
            // The online check runs first; when offline, refreshServiceState turns tracking off
            // and the drained list is not submitted.
            val isDriverOnline = refreshServiceState()
            if (isDriverOnline) locationUploader?.submitLocations(pendingUpdates)
        }
    }

    // ------ Persistance -----------------------------------------------------------------------

    private fun setTrackingEnabled(enabled: Boolean = false) {
        ConfigLoader.enqueueIfAllowed(this, enabled, null)
    }

    @Synchronized
    private fun addPendingLocation(location: TrackedLocation) {
        pendingLocations.add(location)
    }

    @Synchronized
    private fun restorePendingLocations(locations: List<TrackedLocation>) {
        pendingLocations.addAll(locations)
    }

    @Synchronized
    private fun drainPendingLocations(): MutableList<TrackedLocation> {
        val updates = pendingLocations.toMutableList()
        pendingLocations.clear()
        return updates
    }

    // ------ Location upload -----------------------------------------------------------------------

    private val uploadCallback = object : UpdateLocationsRequest.UpdateLocationsDelegate() {
        override fun onResponse(locationUpdates: List<TrackedLocation>, responseData: UpdateLocationsRequest.UpdateLocationsResponse) {
            Logger.logDebug("LocationUpdateService UpdateLocationsRequest::onSuccess()")
        }

        override fun onException(locationUpdates: List<TrackedLocation>, exception: NetworkException?): Boolean {
            Logger.logError(false, "LocationUpdateService UpdateLocationsRequest::onFailure()", exception)
            // Both codes are -1 when the exception is not a ResponseErrorException, so neither
            // server case matches.
            val responseCode = (exception as? ResponseErrorException)?.response?.errgr ?: -1
            val errorNumber = (exception as? ResponseErrorException)?.response?.errno ?: -1
            // Timeouts and these server errors put the locations back for the next upload
            when {
                exception is RequestTimeoutException || responseCode in intArrayOf(500) || errorNumber in intArrayOf(904) -> restorePendingLocations(locationUpdates)
                else -> setTrackingEnabled(true)
            }
            // Runs after every failure, so losing the session or the driver's online flag stops
            // tracking.
            refreshServiceState()
            return true
        }
    }

    // ------ Event Handlers -----------------------------------------------------------------------

    @Subscribe
    fun onDriverUpdated(event: DriverUpdatedEvent) {
        refreshServiceState()
    }

    @Subscribe
    fun onServerSessionUpdated(event: ServerSessionHolder) {
        refreshServiceState()
    }

    @Subscribe
    fun onUploadLocationEvent(event: LocationEvent) {
        // Uploads right away, outside the timer; lastUpdateTime is not touched, so the next tick
        // may upload again.
        recordLocation(event.location)
        uploadCurrentLocations()
    }

    @Subscribe
    fun onEnableManualLocationChanged(event: EnabledState) {
        // Switching manual mode off does nothing here; device fixes are recorded again from the
        // next onLocationChanged.
        if (event.isEnable) {
            val latLng = ApplicationHelper.manualLocation
            recordLocation(latLng?.toLocation())
            uploadCurrentLocations()
        }
    }
}
