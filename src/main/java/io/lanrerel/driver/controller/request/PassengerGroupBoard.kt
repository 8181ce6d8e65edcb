/*
 * Sends a JourneyArrivedRequest for one passenger group. On success it stores the returned journey
 * in JourneyStateDAO before telling an optional delegate. Errors only detach and forward, so
 * stored journey state is left as it was.
 */
package io.lanrerel.driver.controller.request

import android.content.Context
import com.zalretro.network.exception.NetworkException
import io.lanrerel.driver.controller.cache.RequestController
import io.lanrerel.driver.controller.network.requests.JourneyArrivedRequest
import io.lanrerel.driver.model.dao.JourneyStateDAO
import io.lanrerel.driver.model.model.journey.JourneyPassengerGroup

class PassengerGroupBoard(context: Context?, val delegate: JourneyArrivedRequest.JourneyArrivedDelegate?) : RequestController<JourneyArrivedRequest, JourneyArrivedRequest.JourneyArrivedResponse>(context) {
    private val responseHandler = object : JourneyArrivedRequest.JourneyArrivedDelegate() {
        override fun onSuccess(response: JourneyArrivedRequest.JourneyArrivedResponse?) {
            detachView()
            // Only a non-null journey replaces the stored one. A null response or journey leaves
            // stored state unchanged, and the delegate still gets the response.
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

    fun load(group: JourneyPassengerGroup?) {
        // This is the only group request that accepts a null group. A null group, like a null
        // context, means no request is sent and no callback fires.
        if (context != null && group != null) {
            val params = JourneyArrivedRequest.JourneyArrivedParams()
            params.passengerGroupId = group.id
            deliver(JourneyArrivedRequest(context, params, responseHandler))
        }
    }
}
