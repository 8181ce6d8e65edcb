/*
 * Sends a JourneyPickupRequest with a passenger group's id. When the reply has a journey, that
 * journey is stored in JourneyStateDAO before the reply goes to an optional delegate. Errors
 * detach and forward, falling back to the base delegate when there is no delegate.
 */
package io.lanrerel.driver.controller.request

import android.content.Context
import com.zalretro.network.exception.NetworkException
import io.lanrerel.driver.controller.cache.RequestController
import io.lanrerel.driver.controller.network.requests.JourneyPickupRequest
import io.lanrerel.driver.model.dao.JourneyStateDAO
import io.lanrerel.driver.model.model.journey.JourneyPassengerGroup

class PassengerGroupCancel(context: Context?, val delegate: JourneyPickupRequest.JourneyPickupDelegate?) : RequestController<JourneyPickupRequest, JourneyPickupRequest.JourneyPickupResponse>(context) {
    private val responseHandler = object : JourneyPickupRequest.JourneyPickupDelegate() {
        override fun onSuccess(response: JourneyPickupRequest.JourneyPickupResponse?) {
            detachView()
            // A reply without a journey keeps the stored one, and the delegate is called either
            // way.
            if (response?.journey != null) {
                JourneyStateDAO.setJourney(response.journey)
            }
            delegate?.onSuccess(response)
        }

        override fun onError(e: NetworkException?): Boolean {
            detachView()
            return delegate?.onError(e) ?: super.onError(e)
        }
    }

    /**
     * The group is non-null by type and only the context is checked. A null context means no
     * request and no callback.
     */
    fun load(group: JourneyPassengerGroup) {
        if (context != null) {
            val params = JourneyPickupRequest.JourneyPickupParams()
            params.passengerGroupId = group.id
            deliver(JourneyPickupRequest(context, params, responseHandler))
        }
    }
}
