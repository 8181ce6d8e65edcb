/*
 * Requests a journey summary and forwards every outcome to a required delegate, calling detachView
 * first each time. The outcomes are a response, an exception, or journey-not-found. load also sets
 * isDone from its argument before sending.
 */
package io.lanrerel.driver.controller.request

import android.content.Context
import com.zalretro.network.exception.NetworkException
import io.lanrerel.driver.controller.cache.RequestController
import io.lanrerel.driver.controller.network.requests.JourneySummaryRequest

class ToggleAvailability(context: Context, val delegate: JourneySummaryRequest.JourneySummaryDelegate) : RequestController<JourneySummaryRequest, JourneySummaryRequest.JourneySummaryResponse>(context) {
    private val responseHandler = object : JourneySummaryRequest.JourneySummaryDelegate() {
        override fun onResponse(response: JourneySummaryRequest.JourneySummaryResponse) {
            detachView()
            delegate.onResponse(response)
        }

        override fun onException(e: NetworkException?): Boolean {
            detachView()
            // The delegate is non-null, so its result is returned directly and there is no
            // fallback to the base delegate.
            return delegate.onException(e)
        }

        // This is a third outcome besides response and exception, and it must also detach before
        // forwarding.
        override fun onJourneyNotFound() {
            detachView()
            delegate.onJourneyNotFound()
        }
    }

    fun load(hideProgress: Boolean) {
        // When context is null, nothing happens, and isDone is left unchanged too.
        if (context != null) {
            // The flag is stored in isDone, which keeps the progress indicator hidden; it is not
            // added to the request parameters.
            isDone = hideProgress
            val params = JourneySummaryRequest.JourneySummaryParameters()
            deliver(JourneySummaryRequest(context, params, responseHandler))
        }
    }
}
