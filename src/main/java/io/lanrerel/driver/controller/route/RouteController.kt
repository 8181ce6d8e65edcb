/*
 * Loads pages of the driver's journey history with JourneyHistoryRequest and passes each result or
 * error to the optional delegate. All page requests share one listener, so answers for different
 * pages reach the same delegate through the same methods.
 */
package io.lanrerel.driver.controller.route

import android.content.Context

import com.zalretro.network.exception.NetworkException

import io.lanrerel.driver.controller.cache.RequestController
import io.lanrerel.driver.controller.network.journey.JourneyHistoryRequest

class RouteController(context: Context, private val callback: JourneyHistoryRequest.Delegate?) :
        RequestController<JourneyHistoryRequest, JourneyHistoryRequest.Response>(context) {

    /**
     * Skip and limit go to the request unchecked.
     */
    fun loadPage(skip:Int, limit:Int) {
        JourneyHistoryRequest.Parameters(skip, limit).also { parameters ->
            deliver(JourneyHistoryRequest(context, parameters, listener))
        }
    }

    private val listener: JourneyHistoryRequest.Delegate = object : JourneyHistoryRequest.Delegate() {
        override fun onResult(responseData: JourneyHistoryRequest.Response?) {
            detachView()
            getDelegate()?.onResult(responseData)
        }

        override fun onError(e: NetworkException?): Boolean {
            detachView()
            // Without a delegate, the base Delegate's onError decides the return value.
            return getDelegate()?.onError(e) ?: super.onError(e)
        }
    }

    /**
     * Set to true here, as in JourneyController.
     */
    override val isSuppressed: Boolean = true


    fun getDelegate() : JourneyHistoryRequest.Delegate? {
        return callback
    }
}
