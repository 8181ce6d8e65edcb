/*
 * Merges overlapping requests for the signed-in driver's profile into one network request.
 * fetchDriverMe adds the caller to the callback set and starts a DriverFetchController only when
 * no request is running. networkListener sends both failure and success to dispatchResult, which
 * delivers one result to every waiting callback. setContext is ignored while a request is active.
 */
package io.lanrerel.driver.controller.fetch2

import android.content.Context
import com.zalretro.network.exception.NetworkException
import io.lanrerel.driver.Logger
import io.lanrerel.driver.controller.network.user.MeRequest
import io.lanrerel.driver.controller.driver.DriverFetchController
import io.lanrerel.driver.model.model.user.Driver
import java.util.concurrent.CopyOnWriteArraySet

class DriverMeFetcher(private var context: Context) {
    private val callbacks = CopyOnWriteArraySet<DriverMeCallback>()
    private var active = false

    @Synchronized
    private fun addCallback(callback: DriverMeCallback) {
        callbacks.add(callback)
    }

    @Synchronized
    private fun removeCallback(callback: DriverMeCallback) {
        callbacks.remove(callback)
    }

    @Synchronized
    fun fetchDriverMe(callback: DriverMeCallback, reload: Boolean) {
        addCallback(callback)
        if (!active) {
            active = true
            val controller = DriverFetchController(context, networkListener)
            controller.fetchDriver()
        } else {
            Logger.logDebug("Not calling driver.me, already active request.")
        }
    }

    @Synchronized
    private fun dispatchResult(success: Boolean, driver: Driver?) {
        active = false
        // This loop iterates a snapshot of the set, so removing each callback inside it is
        // allowed. A callback added by a re-entrant fetchDriverMe from onResult is not in that
        // snapshot, so it stays registered for the next result.
        callbacks.forEach {
            it.onResult(success, driver)
            removeCallback(it)
        }
    }

    fun setContext(ctx: Context) {
        if (!active) context = ctx
    }

    interface DriverMeCallback {
        fun onResult(success: Boolean, driver: Driver?)
    }

    private val networkListener = object : MeRequest.Delegate() {
        override fun onError(ex: NetworkException?): Boolean {
            dispatchResult(false, null)
            return true
        }

        override fun onResult(response: MeRequest.Response?) {
            dispatchResult(true, response?.user)
        }
    }
}
