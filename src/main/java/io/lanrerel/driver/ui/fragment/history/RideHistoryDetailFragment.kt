package io.lanrerel.driver.ui.fragment.history

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import android.widget.ScrollView
import com.google.android.gms.maps.GoogleMap
import com.zalretro.common.map.animation.MarkerManager
import com.zalretro.common.model.Geocode
import com.zalretro.common.util.ViewUtils
import com.zalretro.common.util.ViewUtil.geocodeToLatLng
import com.zalretro.common.util.getDimenPixelSize
import com.oga.driver.R
import com.transitionseverywhere.ChangeBounds
import com.transitionseverywhere.TransitionManager
import io.lanrerel.driver.controller.route.JourneyController
import io.lanrerel.driver.helpers.IconTinter
import io.lanrerel.driver.helpers.ToastHelper
import io.lanrerel.driver.model.dao.ApplicationStateDAO
import io.lanrerel.driver.model.model.PolylineStyle
import io.lanrerel.driver.model.model.RoutePolylines
import io.lanrerel.driver.model.model.journey.Journey
import io.lanrerel.driver.model.model.journey.JourneyHistory
import io.lanrerel.driver.model.model.journey.JourneyMarker
import io.lanrerel.driver.ui.fragment.map.BaseMapFragment
import io.lanrerel.driver.ui.view.ride.RideSummaryView
import io.lanrerel.driver.ui.view.user.DriverInfoView

class RideHistoryDetailFragment : BaseMapFragment() {
    private var polylineHolder: RoutePolylines? = null
    private lateinit var journey: JourneyHistory
    private lateinit var markerManager: MarkerManager<in JourneyMarker>
    private lateinit var viewContent: View
    private lateinit var scrollView: ScrollView
    private lateinit var driverInfoView: DriverInfoView
    private lateinit var viewRideSummary: RideSummaryView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a journey the screen cannot render. Leaving journey unset here means later
        // access would throw, so the screen closes instead.
        val journey = arguments.getParcelable<JourneyHistory>("KEY_JOURNEY")
        if (journey == null) {
            ToastHelper.showRequestError()
            closeScreen()
        } else {
            this.journey = journey
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val controller = JourneyController(activity, journeyListener)
        controller.loadJourney(journey)
    }

    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)
        viewRideSummary = (rootView.findViewById<View>(R.id.item_ride_summary) as? RideSummaryView)!!
        scrollView = (rootView.findViewById<View>(R.id.scroll_view) as? ScrollView)!!
        viewContent = rootView.findViewById<View>(R.id.view_content)!!
        driverInfoView = (rootView.findViewById<View>(R.id.driver_info_view) as? DriverInfoView)!!

        markerManager = MarkerManager(mapView)

        scrollView.viewTreeObserver.addOnScrollChangedListener(scrollListener)

        mapView.refresh()

        updateLayout(false, false)
    }

    override fun updateViews() {
        super.updateViews()

        // updateViews can run before the view is bound or after detaching. Both cases are skipped
        // because lateinit views and the map are needed.
        if (!isViewCreated() || activity == null) return


        val passengerGroup = journey.otherJourneyPassengerGroup

        viewRideSummary.journey = journey
        driverInfoView.driver = ApplicationStateDAO.driver

        if (passengerGroup != null) {
            if (passengerGroup.hasPickup()) {
                addMarker(passengerGroup.pickup)
            }

            if (passengerGroup.hasDropoff()) {
                addMarker(passengerGroup.dropoff)
            }
        }

        // The polyline is drawn once. Later calls keep the existing holder so the route is not
        // stacked on the map again.
        if (polylineHolder == null) {
            if (journey.hasPolyline()) {
                polylineHolder = mapView.drawEncodedPolyline(journey.polyline ?: "", IconTinter.tintColor,
                        PolylineStyle.NORMAL)
            }
        }
    }

    private fun addMarker(geocode: Geocode?) {
        val marker = JourneyMarker(null, geocodeToLatLng(geocode))
        marker.journeyType = journey.type
        markerManager.addOrUpdate(marker)
    }

    // Moves the map down at half the scroll speed, limited to its own height
    private val scrollListener = ViewTreeObserver.OnScrollChangedListener {
        // Half of the scroll offset, clamped to 0..map height. A scrollY of 600 with a 400px map
        // gives 300; a scrollY of 1000 gives 400.
        val max = Math.max(0, Math.min(mapView.height, Math.abs(scrollView.scrollY / 2)))
        mapView.translationY = max.toFloat()
    }

    private val journeyListener = object : JourneyController.JourneyCallback() {

        override fun onJourney(journey: Journey?, polyline: String?) {
            polyline?.let { setPolyline(it) }
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_ride_history_detail
    }

    override fun getTitle(): String = getString(R.string.ride_history_detail_title) ?: ""

    override fun isCancelable(): Boolean = true

    override fun shouldRecenter(): Boolean = false

    override fun isAnimationEnabled(): Boolean = false

    override fun isMapEnabled(): Boolean = false

    /**
     * The fetched route is stored on the journey so updateViews can draw it. The map is then
     * revealed, and zooming happens only if drawing produced a holder.
     */
    private fun setPolyline(polyline: String) {
        journey.polyline = polyline
        updateViews()
        updateLayout(true, true)

        polylineHolder?.let {
            zoomToRoute(it.polyline, markerManager.positions, false)
        }
    }

    private fun updateLayout(showMap: Boolean, animate: Boolean) {
        if (animate) {
            TransitionManager.beginDelayedTransition(rootView as ViewGroup, ChangeBounds())
        }

        resetLayout()

        // An anchor of 0 removes the BELOW rule, so the content sits at the top and covers the map
        // until a route exists.
        val anchor = if (showMap) R.id.map_view else 0
        val lp = viewContent.layoutParams as RelativeLayout.LayoutParams
        lp.addRule(RelativeLayout.BELOW, anchor)
        viewContent.layoutParams = lp

        // Height adjustment waits for layout because the scroll view's size is not known yet.
        ViewUtils.runOnLayout(scrollView) { adjustScrollHeight() }
    }

    /**
     * Undoes the stretch of adjustScrollHeight, so the content is measured at its own height again.
     */
    private fun resetLayout() {
        val lp = viewContent.layoutParams
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        viewContent.layoutParams = lp
    }

    /**
     * This stretches the content to at least the visible scroll height, so the page fills the

     * screen and the map-parallax scroll behaves. Zero width means not laid out yet, so it retries
     * on the next layout.
     */
    private fun adjustScrollHeight() {
        if (scrollView.width == 0) {
            ViewUtils.runOnLayout(scrollView) { adjustScrollHeight() }
            return
        }

        val visibleHeight = scrollView.height
        if (viewContent.measuredHeight < visibleHeight) {
            val lp = viewContent.layoutParams
            lp.height = visibleHeight
            viewContent.layoutParams = lp
        }
    }

    override fun onVisibilityChanged(isVisible: Boolean) {
        super.onVisibilityChanged(isVisible)
        adjustScrollHeight()
    }

    override fun onContentReady() {
        super.onContentReady()
        adjustScrollHeight()
    }

    override fun runOnMapReady(map: GoogleMap, runnable: Runnable?) {
        // Padding keeps the zoomed route from touching the map edges. It must be set before the
        // base class runs the ready action that may zoom.
        val padY = getDimenPixelSize(R.dimen.spacing_small)
        val padX = getDimenPixelSize(R.dimen.spacing_smedium)

        map.setPadding(padX, padY, padX, padY)
        super.runOnMapReady(map, runnable)
    }

    override fun onDestroyView() {
        scrollView.viewTreeObserver.removeOnScrollChangedListener(scrollListener)
        super.onDestroyView()
    }

    companion object {
        fun newInstance(journey: JourneyHistory?): RideHistoryDetailFragment = RideHistoryDetailFragment()
                .also {
                    val bundle = Bundle()
                    // A null journey is stored too, which onCreate handles by closing the screen.
                    bundle.putParcelable("KEY_JOURNEY", journey)
                    it.arguments = bundle
                }
    }
}
