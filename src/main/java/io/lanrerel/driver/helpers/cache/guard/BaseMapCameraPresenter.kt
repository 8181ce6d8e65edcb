package io.lanrerel.driver.helpers.cache.guard

import com.zalretro.common.util.geocodeToLatLng
import io.lanrerel.driver.model.model.journey.Journey
import io.lanrerel.driver.ui.fragment.BaseFragment
import io.lanrerel.driver.ui.fragment.map.BaseMapFragment

/**
 * Keeps the camera of a map screen on the current journey's stops, or on the driver when there is
 * no journey.
 */
class BaseMapCameraPresenter(private val fragment: BaseMapFragment) : BaseFragment.JourneyCallback {

    private var journey: Journey? = null

    /**
     * Only stores the journey; the camera moves on the next refresh().
     */
    override fun onJourneyLoaded(journey: Journey?) {
        this.journey = journey
    }

    fun refresh() {
        // Both pickup and drop-off of each group count; stops whose geocode gives no LatLng are
        // dropped.
        val stops = journey?.passengerGroups.orEmpty()
                .flatMap { listOf(it.pickup.geocodeToLatLng(), it.dropoff.geocodeToLatLng()) }
                .filterNotNull()
        // No journey, or no usable stop, falls back to the driver's last known location.
        if (stops.isEmpty()) fragment.moveToLastKnownLocation() else fragment.zoomToRect(stops, true)
    }
}
