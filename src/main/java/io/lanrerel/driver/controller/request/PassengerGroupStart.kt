/*
 * Sends a JourneyDropoffRequest for one passenger group and stores any journey in the reply before
 * notifying an optional delegate. Errors detach and forward, using the base delegate's default
 * when there is no delegate.
 */
package io.lanrerel.driver.controller.request

import android.content.Context
import com.zalretro.network.exception.NetworkException
import io.lanrerel.driver.controller.cache.RequestController
import io.lanrerel.driver.controller.network.requests.JourneyDropoffRequest
import io.lanrerel.driver.model.dao.JourneyStateDAO
import io.lanrerel.driver.model.model.journey.JourneyPassengerGroup

class PassengerGroupStart(context: Context?, val delegate: JourneyDropoffRequest.JourneyDropoffDelegate?) : RequestController<JourneyDropoffRequest, JourneyDropoffRequest.JourneyDropoffResponse>(context) {
    private val responseHandler = object : JourneyDropoffRequest.JourneyDropoffDelegate() {
        override fun onSuccess(response: JourneyDropoffRequest.JourneyDropoffResponse?) {
            detachView()
            // Only a non-null journey is stored. If the response or its journey is null, the
            // stored state is kept and the delegate is still called.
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
     * Nothing is sent when context is null. The group itself must be non-null by type.
     */
    fun load(group: JourneyPassengerGroup) {
        if (context != null) {
            val params = JourneyDropoffRequest.JourneyDropoffParams()
            params.passengerGroupId = group.id
            deliver(JourneyDropoffRequest(context, params, responseHandler))
        }
    }
}
