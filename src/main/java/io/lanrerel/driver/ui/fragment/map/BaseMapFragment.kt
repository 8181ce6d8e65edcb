/*
 * Hosts a map view that follows the device location and frames routes or point sets. While the
 * fragment is started it receives LocationTracker callbacks. Each new fix either recenters the
 * camera through moveCamera, moveCameraWithZoom and animateCamera, or, once following is set, only
 * sets the flags again. isFollowing and initialZoomDone are shared state: they gate animated
 * moves, setFollowing sets both, and a user drag sets both to true so later fixes stop
 * recentering. The zoom helpers build LatLngBounds, apply them through applyCameraUpdate on the
 * asynchronously obtained GoogleMap, and clamp the result to at most zoom 18.
 */
package io.lanrerel.driver.ui.fragment.map

import android.location.Location
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Polyline
import com.zalretro.common.map.MapHost
import com.zalretro.common.map.listener.MapMoveListener
import com.zalretro.common.util.ViewUtil
import com.oga.driver.R
import io.lanrerel.driver.helpers.ApplicationHelper
import io.lanrerel.driver.helpers.MapGeometry
import io.lanrerel.driver.cache.geo.GeoLocation
import io.lanrerel.driver.helpers.cache.guard.BaseMapCameraPresenter
import io.lanrerel.driver.location.LocationTracker
import io.lanrerel.driver.ui.activity.MainActivity
import io.lanrerel.driver.ui.fragment.BaseFragment
import io.lanrerel.driver.ui.view.SplytCustomMapView

abstract class BaseMapFragment : BaseFragment(), MapHost, LocationTracker.Listener {
    lateinit var mapView: SplytCustomMapView

    /**
     * Property initializers run in declaration order, so this presenter is built before the init
     * block below hands it to loadCurrentJourney.
     */
    private val cameraPresenter: BaseMapCameraPresenter = BaseMapCameraPresenter(this)
    private var center: LatLng? = null
    /**
     * While true, location fixes do not recenter the camera; it is saved and restored with the
     * instance state.
     */
    var isFollowing = false
        private set
    /**
     * Lets a single animated move to a valid location through, and only setFollowing resets it.
     */
    private var initialZoomDone = false
    /**
     * Milliseconds used for bounds animations and for the zoom clamp.
     */
    private val animationDuration = 789
    private val zoomDoneKey = "initial zoom done"

    /**
     * Both zoom levels are 17, so moveCamera picks zoom 17 whether or not the location is valid.
     */
    private val defaultZoom = 17
    private val locationZoom = 17

    private val maxZoom = 18f

    private val mapMoveListener = object : MapMoveListener {
        override fun onMoveStarted() {}
        override fun onUserMoveStarted() {
            // A drag by the user sets both flags, so later fixes stop recentering and animated
            // moves to valid locations are skipped.
            setFollowing(true)
            getController()?.onUserMovedMap()
        }
        override fun onMove() {
            getController()?.onMapMoving()
        }
        override fun onMoveFinished() {
            getController()?.onMapMoveFinished()
        }

        // Null when the host is not MainActivity or has no main fragment, which turns each
        // callback into a no-op.
        private fun getController() = (activity as? MainActivity)?.getMainFragment()?.presenter

    }

    init {
        // Runs during construction, before any view or map exists.
        loadCurrentJourney(cameraPresenter)
    }

    override fun getHostContext() = activity

    override fun onStart() {
        super.onStart()
        // Location callbacks arrive only between onStart and onStop.
        LocationTracker.addListener(this)
    }

    override fun onStop() {
        super.onStop()
        LocationTracker.removeListener(this)
    }

    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)
        // Throws if the layout lacks map_view or it is not a SplytCustomMapView, and every later
        // mapView access depends on this assignment.
        mapView = (rootView.findViewById<View>(R.id.map_view) as? SplytCustomMapView)!!

    }

    override fun onMapViewReady(mapView: MapView) {
        // The listener goes on the field set in initViews, not on the parameter.
        this.mapView.setOnMapMoveListener(mapMoveListener)
    }

    override fun onMapReady(map: GoogleMap) {}

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves isFollowing under the zoom-done key, and initialZoomDone itself is not saved.
        outState.putBoolean(zoomDoneKey, isFollowing)
    }

    override fun isLocationManagerActive() = LocationTracker.isManagerActive

    fun refreshPresenter() {
        cameraPresenter.refresh()
    }

    override fun provideMapView() = mapView

    /**
     * The received location is not used: the camera goes to LocationTracker.bestLocation with
     * animation, which moveCameraWithZoom may still suppress.
     */
    override fun onLocationChanged(location: Location) {
        if (shouldRecenter()) {
            moveCamera(LocationTracker.bestLocation, true)
        } else {
            setFollowing(true)
        }
    }

    override fun onLocationRestored() {
    }

    override fun onLocationRejected(location: Location) {
    }

    override fun onProviderStarted(splytLocationManager: LocationTracker) {
        LocationTracker.checkLocationSettings(false, activity)
    }

    fun moveToLastKnownLocation() = moveToLocation(getCurrentLatLng())

    /**
     * Returns false without moving when no LatLng is available, and the move animates only while
     * not following.
     */
    private fun moveToLocation(latLng: LatLng?) = latLng?.let { moveCamera(GeoLocation(it, true), !isFollowing); true } ?: false


    private fun moveCamera(geo: GeoLocation?, animate: Boolean = true, callback: ((latLng: LatLng) -> Unit)? = null) {
        val zoom = if (geo?.isValid == true) locationZoom else defaultZoom
        moveCameraWithZoom(geo, animate, zoom, callback)
    }

    private fun moveCameraWithZoom(location: GeoLocation?, animate: Boolean, zoom: Int, callback: ((latLng: LatLng) -> Unit)? = null) {
        // A null location ends the call with no move and no callback.
        val isValid = location?.isValid ?: return
        // An animated move is only allowed once until the zoom/following flags are reset
        val valid = if (animate) {
            if (isValid) {
                if (!initialZoomDone) {
                    initialZoomDone = true
                    true
                } else
                    false
            } else if (!isFollowing) {
                setFollowing(true)
                true
            } else
                false
        } else
            true
        if (valid)
            animateCamera(LatLng(location.latitude, location.longitude), zoom) {

                // The second argument carries the location's validity, not whether the move
                // animated.
                onLatLngChanged(it, isValid)
                callback?.invoke(it)
            }
    }

    private fun animateCamera(latLng: LatLng, zoom: Int = -1, callback: ((latLng: LatLng) -> Unit)) {
        // Targets with a latitude or longitude of exactly 0.0 are dropped, callback included.
        if (latLng.longitude != 0.0 && latLng.latitude != 0.0)
            mapView.getMapAsync(object : OnMapReadyCallback {
                override fun onMapReady(googleMap: GoogleMap) {
                    val builder = CameraPosition.Builder()
                        .target(latLng)
                        .zoom(if (zoom == -1) googleMap.cameraPosition.zoom else zoom.toFloat())
                        .tilt(0f)
                        .bearing(0f)
                    val builtPosition = builder.build()
                    // When the target matches the current view, neither center nor the callback is
                    // touched.
                    if (!MapGeometry.isSameView(builtPosition, googleMap.cameraPosition)) {
                        // Jumps without animation only before the first completed move, and only
                        // when a subclass disables animation.
                        if (center == null && !isAnimationEnabled())
                            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(builtPosition))
                        else {
                            // Zoom out to the target first, then animate to the final position
                            val latLngZoom = CameraUpdateFactory.newLatLngZoom(latLng, 13f)
                            googleMap.animateCamera(latLngZoom, 200, null)
                            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(builtPosition), 200, null)
                        }
                        // The callback fires right after the camera calls are issued, not when the
                        // animation ends.
                        center = latLng
                        callback.invoke(latLng)
                    }
                }
            })
    }

    fun zoomToRoute(routeLine: Polyline?, points: List<LatLng>?, animate: Boolean) {
        if (routeLine != null) {
            // The bounds cover every route point plus the extra points, and a null routeLine does
            // nothing even when points are given.
            val bounds = LatLngBounds.builder()
            for (point in routeLine.points)
                bounds.include(point)
            if (points != null)
                for (point in points)
                    bounds.include(point)
            val padding = getBoundsPadding()
            val cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds.build(), padding)
            applyCameraUpdate(cameraUpdate, animate)
        }
    }

    fun zoomToPoints(points: List<LatLng>?, animate: Boolean) {
        if (points != null) {
            val bounds = LatLngBounds.builder()
            for (point in points)
                bounds.include(point)
            val padding = getBoundsPadding()
            // An empty list makes LatLngBounds.Builder.build throw IllegalStateException, so at
            // least one point is required.
            val cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds.build(), padding)
            applyCameraUpdate(cameraUpdate, animate)
        }
    }

    fun zoomToRect(rectPoints: List<LatLng>, animate: Boolean) {
        // newLatLngBounds with padding needs a laid-out map. A zero width therefore defers the
        // call until a layout pass gives a positive width, then removes the listener and retries
        // once.
        if (mapView.width == 0)
            mapView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        if (mapView.width > 0) {
                            mapView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            zoomToRect(rectPoints, animate)
                        }
                    }
                })
        else
            zoomToPoints(rectPoints, animate)
    }

    protected fun getBoundsPadding() = ViewUtil.getDimenPixelSize(R.dimen.map_latlngbounds_zoom_padding)

    open fun getCurrentLatLng(): LatLng? =

        LocationTracker.getLastPassedLocation()?.toLatLng() ?: ApplicationHelper.getDefaultLatLng()

    open fun onLatLngChanged(latLng: LatLng, animated: Boolean) {}

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        if (savedInstanceState != null)
            // Only isFollowing is restored, and initialZoomDone keeps whatever value this instance
            // already holds.
            isFollowing = savedInstanceState.getBoolean(zoomDoneKey)
    }

    fun refreshMap() {
        mapView.invalidate()
    }

    /**
     * Sets both the following and the initial zoom flag.
     * While following is set, location updates no longer recenter the camera.
     */

    fun setFollowing(value: Boolean) {
        isFollowing = value
        initialZoomDone = value
    }

    /**
     * Subclasses can override this to recenter under other conditions.
     */
    protected open fun shouldRecenter() = !isFollowing

    protected open fun isAnimationEnabled() = true

    /**
     * applyCameraUpdate runs its update through this hook. The default runs it at once, and an
     * override that never calls run drops the update.
     */
    open fun runOnMapReady(map: GoogleMap, runnable: Runnable?) {
        runnable?.run()
    }

    protected open fun clampZoom(googleMap: GoogleMap) {
        // Example: framing two nearby points may reach zoom 20, and this animates it back to 18
        // over 789 ms.
        if (googleMap.cameraPosition.zoom > maxZoom)
            googleMap.animateCamera(CameraUpdateFactory.zoomTo(maxZoom), animationDuration, null)
    }


    private fun applyCameraUpdate(update: CameraUpdate, animate: Boolean) {
        mapView.getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(googleMap: GoogleMap) {
                runOnMapReady(googleMap, object : Runnable {
                    override fun run() {
                        if (animate) {
                            // The clamp runs only when the animation finishes, so a cancelled
                            // animation leaves any zoom above 18 in place.
                            googleMap.animateCamera(update, animationDuration, object : GoogleMap.CancelableCallback {
                                override fun onFinish() {
                                    clampZoom(googleMap)
                                }
                                override fun onCancel() {
                                }
                            })
                        } else {
                            googleMap.moveCamera(update)
                            clampZoom(googleMap)
                        }
                    }
                })
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
