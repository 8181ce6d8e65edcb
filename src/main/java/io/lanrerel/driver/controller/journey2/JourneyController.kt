/*
 * Base class for each journey step shown on the main fragment. It keeps a started, paused or
 * stopped state, a set of location listeners fed by LocationHolder events, an optional draggable
 * manual-location marker, and helpers that reload the driver and refresh the main fragment.
 * Callers drive it through register, start, pause, stop and destroy. Of these, start, pause and
 * stop skip a call that would not change the state, and each then calls its matching protected
 * hook. stop clears both the listener set and the marker, so listeners added by subclasses or by
 * runWhenLocationKnown last only for one started period.
 */
package io.lanrerel.driver.controller.journey2

import android.content.Context
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.zalretro.common.ListenerSet
import com.zalretro.common.util.ViewUtil
import com.zalretro.common.view.fragment.ContentFragment
import com.oga.driver.R
import io.lanrerel.driver.app.SplytApplication
import io.lanrerel.driver.controller.fetch2.DriverMeFetcher
import io.lanrerel.driver.controller.fetch2.FetcherProvider
import io.lanrerel.driver.helpers.ApplicationHelper
import io.lanrerel.driver.util.asLatLng
import io.lanrerel.driver.helpers.JourneyStatusResolver
import io.lanrerel.driver.location.LocationTracker
import io.lanrerel.driver.model.LocationEvent
import io.lanrerel.driver.model.LocationHolder
import io.lanrerel.driver.model.config.LocationPriority
import io.lanrerel.driver.model.config.LocationSettings
import io.lanrerel.driver.model.dao.ApplicationStateDAO
import io.lanrerel.driver.model.dao.JourneyStateDAO
import io.lanrerel.driver.model.model.journey.Journey
import io.lanrerel.driver.model.model.user.Driver
import io.lanrerel.driver.ui.activity.BaseActivity
import io.lanrerel.driver.ui.fragment.MainFragment
import io.lanrerel.driver.ui.fragment.BaseFragment.ResultCallback
import io.lanrerel.driver.ui.view.SplytButton
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Controllers listen to [LocationHolder] events and manage how the content is displayed.
 * Extending classes should override [onRegister], [onStart], [onStop] and [onDestroy] rather than
 * [register], [start], [stop] and [destroy] since the internal functions are used to keep state.
 */
abstract class JourneyController(val mainFragment: MainFragment) : ViewProvider {
    /**
     * Null until the first start, pause or stop, so isStarted is false right after register.
     */
    private var state: JourneyState? = null
    /**
     * Each one is called with every LatLng taken from a LocationHolder event; stop() empties the
     * set.
     */
    protected val locationListeners = ListenerSet<(LatLng) -> Unit>()
    val isStarted get() = state == JourneyState.STARTED
    protected open val isLocationTrackingEnabled: Boolean = true

    /**
     * onRegister runs before onCreate, and both run before the bus registration, so subclasses can
     * create their fragments before any event handler can fire. The isRegistered check keeps a
     * second register() from registering twice.
     */
    fun register() {
        onRegister()
        onCreate()

        if (shouldRegisterEventBus()) {
            val bus = EventBus.getDefault()
            if (!bus.isRegistered(this)) {
                bus.register(this)
            }
        }
    }

    protected open fun onRegister() {}

    protected open fun onCreate() {}

    /**
     * Example: calling start() twice in a row runs onStart once, and after stop() the next start()
     * runs it again. The manual marker is requested before onStart runs.
     */
    fun start() {
        if (state != JourneyState.STARTED) {
            state = JourneyState.STARTED

            if (LocationSettings.isManualLocationEnabled()) {
                addManualMarker()
            }

            onStart()

            // Whenever the fragment starts, make sure we catch the current location if we can and set following
            if (isLocationTrackingEnabled) {
                // Runs at once if the position is known, otherwise on the next fix, provided
                // stop() has not cleared the listeners by then.
                runWhenLocationKnown {
                    ensureFollowing()
                }
            }
        }
    }

    protected open fun onStart() {

    }

    fun pause() {
        if (state != JourneyState.PAUSED) {
            state = JourneyState.PAUSED
            onPause()
        }
    }

    protected open fun onPause() {}

    /**
     * The marker and the listeners are cleared before onStop, so a subclass's onStop already finds
     * them gone.
     */
    fun stop() {
        if (state != JourneyState.STOPPED) {
            state = JourneyState.STOPPED

            removeMarker()
            locationListeners.clear()

            onStop()
        }
    }

    protected open fun onStop() {}

    /**
     * onDestroy runs while still subscribed to the bus; the subscription ends afterwards.
     */
    fun destroy() {
        onDestroy()
        EventBus.getDefault().unregister(this)
    }

    protected open fun onDestroy() {}

    open fun resume() {
        onResume()
    }

    protected open fun onResume() {}

    /**
     * Extra hooks with empty defaults, separate from pause and resume, which change the state.
     */
    open fun onPauseCustom() {

    }

    open fun onDetachCustom() {

    }

    open fun onResumeCustom() {
    }

    /**
     * Checked by [ensureFollowing]; following is only switched on when this returns true.
     */
    protected open fun onBackPressedInJourney(): Boolean {
        return mainFragment.moveToLastKnownLocation()
    }

    open fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {}

    open fun onPrepareOptionsMenu(menu: Menu) {}

    open fun onOptionsItemSelected(item: MenuItem): Boolean {
        return false
    }

    open fun onBackPressed(systemPressed: Boolean): Boolean {
        return false
    }

    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    /**
     * requestCode and callback are passed through to the main fragment unchanged.
     */
    protected fun showBottomFragment(fragment: ContentFragment, requestCode: Int, callback: ResultCallback?) {
        mainFragment.showFragment(MainFragment.FragmentPosition.BOTTOM, fragment, requestCode, callback)
    }

    protected fun hideBottomFragment() {
        mainFragment.hideFragment(MainFragment.FragmentPosition.BOTTOM)
    }

    /**
     * Ends this step: the driver is reloaded so the main fragment moves to the state that follows.
     */
    protected fun closeController() {
        loadDriverMe()
    }

    protected fun collapseToolbar() {
        getBaseActivity()?.getToolbar()?.collapseActionView()

    }

    /**
     * When the location is known, the callback runs at once and only once. Otherwise it is added
     * to locationListeners and runs once, on the next update, unless stop() clears the set first.
     */
    protected fun runWhenLocationKnown(callback: (LatLng) -> Unit) {
        val location = mainFragment.getCurrentLatLng()
        if (location != null) {
            callback(location)
        } else {
            // An anonymous object is used instead of a lambda so the listener can refer to itself
            // through this and remove itself before calling back, which makes it run only once.
            locationListeners.add(object : (LatLng) -> Unit {
                override fun invoke(latLng: LatLng) {
                    locationListeners.remove(this)
                    callback(latLng)
                }
            })
        }
    }

    /**
     * Does nothing when tracking is off or when the main fragment already follows.
     */
    protected fun ensureFollowing() {
        if (isLocationTrackingEnabled && !mainFragment.isFollowing && onBackPressedInJourney()) {
            mainFragment.setFollowing(true)
        }
    }

    protected val isFollowing get() = mainFragment.isFollowing

    /**
     * Skipped without a message when there is no activity. On success the main fragment recomputes
     * its state, which is how a step hands over to the next one; on failure a no-internet
     * notification is shown.
     */
    protected fun loadDriverMe() {
        val context = context ?: return
        FetcherProvider.getDriverMeFetcher(context).fetchDriverMe(object : DriverMeFetcher.DriverMeCallback {
            override fun onResult(success: Boolean, driver: Driver?) {
                if (success) {
                    refreshMainFragment()
                } else {
                    SplytApplication.application.showNoInternetNotification()
                }
            }
        }, false)
    }

    protected fun refreshMainFragment() {
        mainFragment.refreshState()
    }

    /**
     * By default the map is enabled only while LocationTracker reports an active manager.
     */
    open fun isMapEnabled(): Boolean = LocationTracker.isManagerActive

    open fun hasMenu(): Boolean = true

    /**
     * The content fragment of this step, if it has one.
     */
    protected open val view: ContentFragment? get() = null

    open fun showLocationPermissionDialog() {

    }

    /**
     * Read from JourneyStateDAO on every access, so callers see the latest stored journey.
     */
    protected val journey: Journey? get() = JourneyStateDAO.journey

    protected fun getAppCompatActivity(): AppCompatActivity? {
        return mainFragment.activity as? AppCompatActivity
    }

    protected fun getBaseActivity(): BaseActivity? {
        return mainFragment.activity as? BaseActivity
    }

    /**
     * Null while the main fragment is not attached to an activity.
     */
    val context: Context? get() = mainFragment.activity

    open fun getTitle(): String {
        // The default title is the driver's full name, or empty when it is unknown.
        return JourneyStatusResolver.driver.fullName ?: ""
    }

    @Subscribe
    fun onLocationUpdated(event: LocationHolder) {
        // Fixes that convert to null are dropped, so listeners always receive a non-null LatLng.
        val location = event.location.asLatLng()
        if (location != null) {
            locationListeners.forEach { listener -> listener(location) }
        }
    }

    protected open fun shouldRegisterEventBus(): Boolean {
        return true
    }

    open fun toggleFollowing() {
        mainFragment.moveToLastKnownLocation()
    }

    // Map movement reported by the map fragment; steps that do not care ignore it.
    open fun onUserMovedMap() {}

    open fun onMapMoving() {}

    open fun onMapMoveFinished() {}


    private var locationMarker: Marker? = null

    /**
     * The body runs once the map is ready, which can be after stop(). The state check and the null
     * check prevent adding a marker then, or adding a second one. The new marker's position is
     * posted as a location event straight away, and the drag listener is attached to the map.
     */
    fun addManualMarker() {
        mainFragment.mapView.getMapAsync { googleMap ->
            var loc = ApplicationHelper.manualLocation

            if (loc == null) {
                // Falls back from the manual position to the driver's stored position, then to
                // a default, so the marker always has a position.
                loc = ApplicationStateDAO.driver?.getLatLng() ?: LocationPriority.defaultLatLng
            }
            if (locationMarker == null && state != JourneyState.STOPPED) {
                val markerOptions = MarkerOptions().position(loc).draggable(true)
                val marker = googleMap.addMarker(markerOptions)

                locationMarker = marker
                marker?.let {
                    updateLocationFromMarker(it)
                }

                googleMap.setOnMarkerDragListener(mapCallback)
            }
        }
    }

    fun removeMarker() {
        locationMarker?.remove()
        locationMarker = null
    }

    /**
     * Only the end of a drag counts, so positions in the middle of a drag are never posted.
     */
    var mapCallback: GoogleMap.OnMarkerDragListener = object : GoogleMap.OnMarkerDragListener {
        override fun onMarkerDragEnd(marker: Marker) {
            // The dragged position is stored as the manual location so a later addManualMarker()
            // places the marker back there.
            ApplicationHelper.manualLocation = marker.position

            updateLocationFromMarker(marker)
        }

        override fun onMarkerDragStart(marker: Marker) {
        }

        override fun onMarkerDrag(marker: Marker) {

        }
    }
        private set

    /**
     * The posted Location carries the marker's position and the current wall-clock time as its
     * timestamp.
     */
    private fun updateLocationFromMarker(marker: Marker) {
        val currentLocation = ViewUtil.toLocation(marker.position)
        currentLocation.time = System.currentTimeMillis()
        EventBus.getDefault().post(LocationEvent(currentLocation))
    }

    /**
     * Expects a SplytButton with id button_cancel in the main fragment's view; the cast fails
     * otherwise. GONE is used, so the hidden button takes up no space.
     */
    fun setCancelButtonVisible(isVisible: Boolean) {
        val buttonCancel = mainFragment.findView<View>(R.id.button_cancel) as SplytButton

        buttonCancel.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    private enum class JourneyState {
        STARTED, PAUSED, STOPPED
    }
}
