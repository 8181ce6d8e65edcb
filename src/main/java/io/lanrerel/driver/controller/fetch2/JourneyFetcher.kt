/*
 * Shares one current-journey load among all callers that ask while it is running. fetchJourney
 * queues the callback and starts a JourneyLoader only when no load is active. Both the error path
 * and the success path of networkListener end in dispatchResult, which resets the flag and hands
 * the result to every queued callback once before removing it.
 */
package io.lanrerel.driver.controller.fetch2

import android.content.Context
import com.zalretro.network.exception.NetworkException
import io.lanrerel.driver.Logger
import io.lanrerel.driver.controller.network.requests.JourneyGetRequest
import io.lanrerel.driver.controller.request.JourneyLoader
import io.lanrerel.driver.model.model.journey.Journey
import java.util.concurrent.CopyOnWriteArraySet

class JourneyFetcher(private var context: Context) {
    private val callbacks = CopyOnWriteArraySet<JourneyCallback>()
    private var active = false

    @Synchronized
    private fun addCallback(callback: JourneyCallback?) {
        // A null callback is dropped here, so the set only ever holds non-null callbacks.
        if (callback == null) return
        callbacks.add(callback)
    }

    @Synchronized
    private fun removeCallback(callback: JourneyCallback) {
        callbacks.remove(callback)
    }

    @Synchronized
    fun fetchJourney(callback: JourneyCallback, reload: Boolean) {
        addCallback(callback)
        if (!active) {
            active = true
            JourneyLoader(context, networkListener).load()
        } else {
            Logger.logDebug("Not calling driver.me, already active request.")
        }
    }

    @Synchronized
    private fun dispatchResult(success: Boolean, journey: Journey?) {
        // The flag is cleared before the callbacks run, so a callback that calls fetchJourney from
        // inside onResult starts a new load instead of only being queued.
        active = false
        callbacks.forEach {
            it.onResult(success, journey)
            removeCallback(it)
        }
    }

    fun setContext(ctx: Context) {
        if (!active) context = ctx
    }

    interface JourneyCallback {
        fun onResult(success: Boolean, journey: Journey?)
    }

    private val networkListener = object : JourneyGetRequest.JourneyGetDelegate() {
        override fun onError(ex: NetworkException?): Boolean {
            dispatchResult(false, null)
            return true
        }

        override fun onSuccess(response: JourneyGetRequest.JourneyGetResponse?) {
            dispatchResult(true, response?.journey)
        }
    }
}
