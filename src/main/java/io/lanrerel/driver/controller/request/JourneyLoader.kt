/*
 * Fetches the current journey with a JourneyGetRequest and hands it to JourneyStateDAO, then
 * passes the response to an optional delegate. Errors only detach and forward, leaving stored
 * state alone.
 */
package io.lanrerel.driver.controller.request

import android.content.Context
import com.zalretro.network.exception.NetworkException
import io.lanrerel.driver.controller.cache.RequestController
import io.lanrerel.driver.controller.network.requests.JourneyGetRequest
import io.lanrerel.driver.model.dao.JourneyStateDAO

class JourneyLoader(context: Context?, val delegate: JourneyGetRequest.JourneyGetDelegate?) : RequestController<JourneyGetRequest, JourneyGetRequest.JourneyGetResponse>(context) {
    private val responseHandler = object : JourneyGetRequest.JourneyGetDelegate() {
        override fun onSuccess(response: JourneyGetRequest.JourneyGetResponse?) {
            detachView()
            // Called before the delegate. Unlike the passenger-group requests, a null response or
            // journey is not skipped here; it is passed to setJourney as null.
            JourneyStateDAO.setJourney(response?.journey)
            delegate?.onSuccess(response)
        }

        override fun onError(e: NetworkException?): Boolean {
            detachView()
            // Falls back to the base delegate's default when no delegate is set.
            return delegate?.onError(e) ?: super.onError(e)
        }
    }

    fun load() {
        if (context != null) {
            val params = JourneyGetRequest.JourneyGetParams()
            deliver(JourneyGetRequest(context, params, responseHandler))
        }
    }

}
