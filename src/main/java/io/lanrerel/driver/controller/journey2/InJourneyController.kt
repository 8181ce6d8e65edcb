/*
 * Drives the map and the action panel while a journey is in progress. Each journey update from the
 * event bus derives the next action, moves a single journey marker to that action's location and
 * requests a driving route from the driver's position to it. A location listener added in onStart
 * requests the route again when there is no target yet or when the driver is 500 metres or more
 * from the point the last route was requested from. The route polyline is drawn only while the
 * controller is started, and onStop removes it. A menu item passes the next action's coordinates
 * to an external navigation app, and a toggle switches between following the driver and framing
 * the driver and the target together.
 */
package io.lanrerel.driver.controller.journey2

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.support.v7.app.AlertDialog
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import com.google.android.gms.maps.model.LatLng
import com.zalretro.common.map.animation.MarkerManager
import com.zalretro.common.model.Geopoint
import com.zalretro.common.util.ContextCache
import com.zalretro.common.util.ViewUtil
import com.zalretro.common.view.fragment.ContentFragment
import com.zalretro.network.exception.NetworkException
import com.oga.driver.R
import io.lanrerel.driver.controller.location.LocationController
import io.lanrerel.driver.controller.request.Disconnect
import io.lanrerel.driver.util.asGeopoint
import io.lanrerel.driver.util.asLatLng
import io.lanrerel.driver.util.decodePolyline
import io.lanrerel.driver.helpers.IconTinter
import io.lanrerel.driver.model.JourneyHolder
import io.lanrerel.driver.model.LocationHolder
import io.lanrerel.driver.model.model.PolylineStyle
import io.lanrerel.driver.model.model.RoutePolylines
import io.lanrerel.driver.model.model.action.ActionType
import io.lanrerel.driver.model.model.action.NextAction
import io.lanrerel.driver.model.model.journey.Journey
import io.lanrerel.driver.model.model.journey.JourneyMarker
import io.lanrerel.driver.model.model.journey.JourneyType
import io.lanrerel.driver.ui.dialog.LocationPermissionDialog
import io.lanrerel.driver.ui.fragment.MainFragment
import io.lanrerel.driver.ui.fragment.journey.JourneyActionFragment
import org.greenrobot.eventbus.Subscribe
import java.util.ArrayList
import java.util.Locale

class InJourneyController(
    mainFragment: MainFragment
) : JourneyController(mainFragment) {
    /**
     * The one marker kept for the next action: it is created on first use in updateJourneyState,
     * and after that it is only moved and given new types.
     */
    private var journeyModel: JourneyMarker? = null
    private var nextAction: NextAction? = null
    private var journeyFragment: JourneyActionFragment? = null
    /**
     * The polyline currently on the map; isOnRoute compares its first and last points with the
     * driver and the destination.
     */
    private var route: RoutePolylines? = null
    /**
     * The driver's position when the current route was requested. It is null before the first
     * request and after a failed one, so the next location fix requests a route again.
     */
    private var targetLocation: LatLng? = null

    /**
     * Manages all journey markers used during the journey.
     */
    private val journeyOverlay = MarkerManager<JourneyMarker>(mainFragment.mapView)

    /**
     * While true, every LocationHolder event recentres the map on the driver; pause, resume and
     * toggleFollowing change it.
     */
    private var following = true

    override fun getViewContract(): ContentFragment {
        return view as ContentFragment
    }

    override fun isMapEnabled(): Boolean {
        return true
    }

    override fun onRegister() {
        journeyFragment = JourneyActionFragment()
        // Starts with the main fragment not following. ensureFollowing in start() may switch it
        // back on, and here that depends on updateRouteMarkers returning true.
        mainFragment.setFollowing(false)
    }

    override fun onStart() {
        super.onStart()

        // Example: a route requested at point A is kept while fixes stay within 500 m of A. The
        // first fix 500 m or more away calls updateRoute, which still skips the request if
        // isOnRoute holds. The listener is added again on each start, because stop() clears the
        // set.
        locationListeners.add { location ->
            val target = this.targetLocation
            if (target == null || ViewUtil.distanceMeters(target, location) >= 500) {
                updateRoute(nextAction)
            }
        }

        // The journey is read from the DAO once, so the route and the cancel button both see the
        // same value.
        val journey = journey
        if (journey != null) {
            updateJourney(journey)
        }

        setCancelButtonVisible(journey?.isCancellable ?: false)
    }

    override fun onStop() {
        super.onStop()

        setCancelButtonVisible(false)
        // Passing null only removes the current polyline; targetLocation keeps its value.
        drawRoute(null)
    }

    override fun onDestroy() {
        super.onDestroy()

        // The markers stay on the map across stop and start, and are removed only here.
        journeyOverlay.clear()
    }

    /**
     * With no journey, or with a journey that has no in-journey passenger group, the driver is
     * reloaded so the main fragment can move on. A journey that is present still refreshes the
     * marker and the route in the same call, and the camera is refitted afterwards.
     */
    @Subscribe
    fun onJourneyUpdated(journeyHolder: JourneyHolder) {
        val journey = journeyHolder.journey

        // Reload the driver when there is no journey or no in-journey passenger group
        if (journey == null || !journey.haveInJourneyPassengerGroup()) {
            loadDriverMe()
        }

        if (journey != null) {
            updateJourney(journey)
        }
        setCancelButtonVisible(journey?.isCancellable ?: false)
        // Frames the target and the driver, or waits for the first fix. It does nothing without a
        // valid next action.
        updateRouteMarkers( )
    }

    @Subscribe
    fun onLocationUpdate(locationEvent: LocationHolder) {
        if (following) {
            mainFragment.moveToLastKnownLocation()
        }
    }

    /**
     * The coordinates are formatted with Locale.ENGLISH so the decimal separator is a dot; for
     * example 51.5, -0.12 becomes q=51.500000,-0.120000&mode=d. If no installed app handles the
     * intent, a dialog is shown instead. Nothing happens without a valid next action that has a
     * location.
     */
    fun startNavigation() {
        val target = nextAction?.location
        val location = if(nextAction != null && target != null) target.asLatLng() else null
        val nextAction = nextAction
        if (location != null && nextAction?.isValid == true) {
            val uri = Uri.parse(String.format(Locale.ENGLISH , "google.navigation:q=%f,%f&mode=d",
                    location.latitude, location.longitude))
            val intent = Intent(Intent.ACTION_VIEW, uri)

            if (intent.resolveActivity(context!!.packageManager) != null) {
                mainFragment.startActivity(intent)
            } else {
                AlertDialog.Builder(context!!, R.style.AlertDialogCustomTheme)
                        .setMessage(R.string.dialog_cannot_start_navigation)
                        .setPositiveButton(R.string.dialog_default_button_title, null).show()
            }
        }
    }

    private fun updateJourney(journey: Journey?) {
        // A null argument falls back to the journey stored in JourneyStateDAO.
        val nextAction = nextActionFromJourney(journey ?: this.journey)
        this.nextAction = nextAction

        notifyNextAction(nextAction)
        updateRoute(nextAction)
    }

    private fun nextActionFromJourney(journey: Journey?): NextAction? {
        return NextAction.nextActionFromJourney(journey)
    }

    private fun notifyNextAction(nextAction: NextAction?) {

        if (nextAction != null && nextAction.isValid) {

            updateJourneyState(
                    ViewUtil.toLatLng(nextAction.location), nextAction.journeyType, nextAction.action?.action)
        }
    }

    /**
     * The current route counts as still valid only when both ends match: its start within 50 m of
     * the driver and its end within 50 m of the destination. For example, a driver 30 m from the
     * start with the destination 60 m from the end gives false, and a new route is requested. No
     * route also gives false.
     */
    private fun isOnRoute(currentLocation: Geopoint, journeyLocation: Geopoint): Boolean {
        val currentRoute = route
        val routeStart = currentRoute?.first()
        val routeEnd = currentRoute?.last()

        if (currentRoute != null && routeStart != null && routeEnd != null) {
            val lessThan50MetresFromStart = ViewUtil.distanceMeters(currentLocation.asLatLng(), routeStart) < 50
            val lessThan50MetresFromEnd = ViewUtil.distanceMeters(journeyLocation.asLatLng(), routeEnd) < 50

            return lessThan50MetresFromStart && lessThan50MetresFromEnd
        }

        return false
    }

    /**
     * The old polyline is removed before the request, so a stale path is not shown while the new
     * one is awaited. On a response the decoded path is drawn, or nothing if the polyline is null.
     * An error clears targetLocation so the next location fix tries again.
     */
    private fun updateRoute(nextAction: NextAction?) {
        nextAction ?: return

        val driverLocation = mainFragment.getCurrentLatLng()?.let { it.asGeopoint() }
        val destinationLocation = nextAction.location

        if (driverLocation != null && destinationLocation != null && !isOnRoute(driverLocation, destinationLocation)) {
            // Recorded before the request, so the 500 m check in the onStart listener measures
            // from this point.
            targetLocation = driverLocation.asLatLng()
            drawRoute(null)

            LocationController(context).fetchPolyline(driverLocation, destinationLocation) { encodedPolyline: String?, error: NetworkException? ->
                drawRoute(encodedPolyline?.let { it.decodePolyline() })   // Draw the decoded path
                if (error != null) {
                    targetLocation = null                                           // Failure.. wipe target
                }
            }
        }
    }

    /**
     * Overwrites the location, action type and journey type on every call before passing the
     * marker to journeyOverlay.addOrUpdate, so the overlay always holds this one marker.
     */
    private fun updateJourneyState(location: LatLng?, journeyType: JourneyType?, actionType: ActionType?) {
        var journeyModel = journeyModel
        if (journeyModel == null) {
            journeyModel = JourneyMarker("hi", location)
        }

        journeyModel.location = location
        journeyModel.actionType = actionType
        journeyModel.journeyType = journeyType
        this.journeyModel = journeyModel

        journeyOverlay.addOrUpdate(journeyModel)
    }

    /**
     * The list holds the target first and the driver's position last. The result is true whenever
     * a valid next action exists, even if the zoom still waits for a location fix.
     */
    private fun updateRouteMarkers(): Boolean {
        val nextAction = nextAction
        if (nextAction != null && nextAction.isValid) {
            val markerList = ArrayList<LatLng>()
            val target = ViewUtil.toLatLng(nextAction.location)
            if (target != null) {
                markerList.add(target)
            }

            runWhenLocationKnown { location: LatLng ->
                val following = isFollowing
                markerList.add(location)
                mainFragment.zoomToRect(markerList, following)
            }
            return true
        }

        return false
    }

    /**
     * The previous polyline is always removed first. A new one is drawn only while started, so a
     * route response that arrives after stop() leaves the map without a route.
     */
    private fun drawRoute(path: List<LatLng>?) {
        route?.removeAll()
        route = null

        if (isStarted && path != null) {
            route = mainFragment.mapView.drawPolyline(
                    path,
                    IconTinter.tintColor,
                    PolylineStyle.NORMAL
            )
        }
    }

    /**
     * The dialog is shown only when ContextCache.register accepts the activity. Request code 129
     * links the dialog's result to onActivityResult below, which unregisters the activity again.
     */
    override fun showLocationPermissionDialog() {
        val activity = mainFragment.activity
        if (ContextCache.register(activity)) {
            (LocationPermissionDialog()).apply {
                setTargetFragment(mainFragment, 129)
                show(mainFragment.fragmentManager, "dialog")
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        ContextCache.unregister(mainFragment.activity)

        // A positive result from that dialog disconnects, and then reloads the driver once the
        // disconnect calls back.
        if (requestCode == 129 && resultCode == Activity.RESULT_OK) {
            Disconnect(context).disconnect {
                loadDriverMe()
            }
        }
    }

    /**
     * Turning following off with a valid next action frames the driver and the target. In every
     * other case, including when following turns on, the map recentres on the driver.
     */
    override fun toggleFollowing() {
        following = !following

        if (!following && nextAction?.isValid == true) {
            updateRouteMarkers()
        } else {
            mainFragment.moveToLastKnownLocation()
        }
    }

    override fun shouldRegisterEventBus() = true

    companion object {}

    /**
     * Null until onRegister creates the fragment, so getViewContract's cast fails if it is called
     * earlier.
     */
    override val view
 get() = journeyFragment

    /**
     * Here it frames the route and reports whether a valid next action exists, so the main
     * fragment follows only while one does.
     */
    override fun onBackPressedInJourney(): Boolean {
        return updateRouteMarkers()
    }

    override fun getTitle(): String {
        return context?.getString(R.string.journey_title_in_journey) ?: ""
    }

    // Tint nav menu colour
    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.menu_in_journey, menu)

        menu.findItem(R.id.menu_start_nav)?.let {
            it.icon = IconTinter.tintDrawable(R.drawable.icon_googleplay_dark_42, R.color.styleColourMenuIconTint)

        }
    }

    /**
     * Always returns the base result, which is false, even after starting navigation.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_start_nav) {
            startNavigation()
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Both pause and resume leave following off; after the initial value, toggleFollowing is the
     * only place that turns it back on.
     */
    override fun onPauseCustom() {
        following = false
    }

    override fun onResumeCustom() {
        following = false
    }
}
