/*
 * Sends a JourneyEndRequest with default parameters and passes the response, which may be null, or
 * the exception to an optional delegate after detachView. This delegate uses the
 * onResponse/onException pair, not onSuccess/onError.
 */
package io.lanrerel.driver.controller.request

import android.content.Context
import com.zalretro.network.exception.NetworkException
import io.lanrerel.driver.controller.cache.RequestController
import io.lanrerel.driver.controller.network.requests.JourneyEndRequest

class JourneyCancel(context: Context, val delegate: JourneyEndRequest.JourneyEndDelegate?) : RequestController<JourneyEndRequest, JourneyEndRequest.JourneyEndResponse>(context) {
    private val responseHandler = object : JourneyEndRequest.JourneyEndDelegate() {
        override fun onResponse(response: JourneyEndRequest.JourneyEndResponse?) {
            detachView()
            delegate?.onResponse(response)
        }

        override fun onException(e: NetworkException?): Boolean {
            detachView()
            // With no delegate, the base delegate's default result is returned.
            return delegate?.onException(e) ?: super.onException(e)
        }
    }

    /**
     * Nothing is sent when context is null.
     */
    fun load() {
        if (context != null) {
            val params = JourneyEndRequest.JourneyEndParameters()
            deliver(JourneyEndRequest(context, params, responseHandler))
        }
    }
}
