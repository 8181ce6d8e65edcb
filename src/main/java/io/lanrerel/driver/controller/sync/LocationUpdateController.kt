/*
 * Uploads a batch of tracked locations in one UpdateLocationsRequest and forwards the outcome to
 * an optional delegate. responseListener relays both responses and exceptions to listener when one
 * is set; without one, exceptions fall back to the inherited handling of UpdateLocationsDelegate.
 */
package io.lanrerel.driver.controller.sync

import android.content.Context
import com.zalretro.network.exception.NetworkException
import io.lanrerel.driver.controller.cache.RequestController
import io.lanrerel.driver.controller.network.tracking.UpdateLocationsRequest
import io.lanrerel.driver.controller.network.tracking.UpdateLocationsRequest.UpdateLocationsDelegate
import io.lanrerel.driver.controller.network.tracking.UpdateLocationsRequest.UpdateLocationsParameters
import io.lanrerel.driver.controller.network.tracking.UpdateLocationsRequest.UpdateLocationsResponse
import io.lanrerel.driver.model.model.location.TrackedLocation

class LocationUpdateController(
        context: Context,
        val listener: UpdateLocationsDelegate?
) :
    RequestController<UpdateLocationsRequest, UpdateLocationsResponse>(context) {

    /**
     * Reads as true on every access for this controller.
     */
    override val isSuppressed: Boolean
        get() {
            return true
        }

    private val responseListener = object : UpdateLocationsDelegate() {
        override fun onResponse(locationUpdates: List<TrackedLocation>, responseData: UpdateLocationsResponse) {
            listener?.onResponse(locationUpdates, responseData)
        }

        override fun onException(locationUpdates: List<TrackedLocation>, e: NetworkException?): Boolean {
            if (listener != null) {
                return listener.onException(locationUpdates, e)
            }
            return super.onException(locationUpdates, e)
        }
    }

    fun submitLocations(locationUpdates: List<TrackedLocation>) {
        // An empty list sends nothing and calls no listener.
        if (!locationUpdates.isEmpty()) {
            val params = UpdateLocationsParameters(locationUpdates)
            // context!! throws if the inherited context is null.
            val request = UpdateLocationsRequest(context!!, params, responseListener)
            deliver(request)
        }
    }
}
