/*
 * Supplies a journey's route polyline to a JourneyCallback. It takes the polyline from the
 * JourneyHistory when it already has one, and otherwise asks the server with a
 * JourneyPolylineRequest keyed by the journey id. Each request gets its own delegate that keeps
 * the history, so the callback learns which journey a result or error belongs to.
 */
package io.lanrerel.driver.controller.route

import android.content.Context

import com.zalretro.network.exception.NetworkException

import io.lanrerel.driver.controller.cache.RequestController
import io.lanrerel.driver.controller.network.journey.JourneyPolylineRequest
import io.lanrerel.driver.model.model.journey.Journey
import io.lanrerel.driver.model.model.journey.JourneyHistory

class JourneyController(context: Context, val callback: JourneyCallback?) :
        RequestController<JourneyPolylineRequest, JourneyPolylineRequest.Response>(context) {

    override val isSuppressed: Boolean = true

    fun loadJourney(history: JourneyHistory?) {
        // A null history is ignored and the callback is not called.
        if (history != null) {
            if (history.hasPolyline())
                notifyCallback(history, history.polyline)
            else
                requestJourney(history)
        }
    }

    private fun notifyPolyline(history: JourneyHistory, polyline: String?) {
        notifyCallback(history, polyline)
    }

    private fun notifyCallback(journey: Journey, polyline: String?) {
        callback?.onJourney(journey, polyline)
    }

    private fun createCallback(history: JourneyHistory): JourneyPolylineRequest.Delegate = object : JourneyPolylineRequest.Delegate() {
        override fun onResult(responseData: JourneyPolylineRequest.Response?) {
            notifyPolyline(history, responseData?.polyline)
        }

        override fun onError(e: NetworkException?): Boolean {
            // Without a callback, the base Delegate's onError gives the handled flag.
            return callback?.onError(history, e) ?: super.onError(e)
        }
    }

    fun requestJourney(journey: JourneyHistory) {
        JourneyPolylineRequest.Parameters().also { p ->
            p.journeyId = journey.id
            deliver(JourneyPolylineRequest(context, p, createCallback(journey)))

        }
    }

    abstract class JourneyCallback {

        open fun onJourney(journey: Journey?, polyline: String?) {
        }

        /**
         * By default errors are reported as not handled, and onJourney does nothing.
         */
        open fun onError(journey: Journey?, e: NetworkException?): Boolean = false
    }
}
