/*
 * Fetches the application config once for any number of waiting callers. Each caller enqueues a
 * delegate, but only the caller that finds the queue empty creates a loader and sends the request;
 * later callers just join the queue. The loader's own delegate stores the returned config and sets
 * the server time offset and update flag. It then hands the response or error to every queued
 * delegate and empties the queue, so the next enqueue starts a fresh fetch.
 */
package io.lanrerel.driver.controller.cache.config

import android.content.Context
import com.zalretro.common.ListenerSet
import com.zalretro.network.exception.NetworkException
import io.lanrerel.driver.app.SplytApplication
import io.lanrerel.driver.app.TimeTracker
import io.lanrerel.driver.controller.cache.RequestController
import io.lanrerel.driver.controller.network.config.ConfigRequest
import io.lanrerel.driver.helpers.ApplicationHelper
import io.lanrerel.driver.model.dao.ApplicationConfigDAO

class ConfigLoader private constructor(context: Context) : RequestController<ConfigRequest, ConfigRequest.ConfigResponse>(context) {

    companion object {
        private val _queue:ListenerSet<ConfigRequest.ConfigDelegate?> = ListenerSet()

        private fun getQueue(): ListenerSet<ConfigRequest.ConfigDelegate?> { return _queue }

        fun enqueue(context: Context, callback: ConfigRequest.ConfigDelegate?) { enqueueIfAllowed(context, false, callback) }

        fun enqueueIfAllowed(context: Context, force: Boolean, callback: ConfigRequest.ConfigDelegate?) {
            // Without force, nothing is queued or sent while TimeTracker is disabled, and the
            // callback is never called.
            if (!force && !TimeTracker.isEnabled) return
            synchronized(getQueue()) {
                val idle = getQueue().isEmpty()
                getQueue().add(callback)
                // The fetch starts inside the lock, so concurrent enqueues cannot both see an
                // empty queue and start two fetches.
                if (idle) {
                    ConfigLoader(context).fetchConfig()
                }
            }
        }
    }

    private fun fetchConfig() {
        if (context == null) return
        val params = ConfigRequest.ConfigParams()

        val config = ApplicationConfigDAO.applicationConfig
        if (config.isValid) params.hash = config.lastConfigHash

        deliver(ConfigRequest(context, params, callback))
    }

    private val callback: ConfigRequest.ConfigDelegate = object : ConfigRequest.ConfigDelegate() {
        override fun onSuccess(responseData: ConfigRequest.ConfigResponse) {
            val now = System.currentTimeMillis()
            // The offset is local minus server time. Local 10,000 and server 9,000 give 1,000, and
            // a missing server time gives 0.
            TimeTracker.serverTimeOffset = now - (responseData.serverTime?.time ?: now)
            responseData.config.let {
                it?.apply {
                    lastConfigHash = responseData.hash
                    // The saved config takes the stored config's id and the response hash.
                    id = ApplicationConfigDAO.applicationConfig.id
                    ApplicationConfigDAO.instance.save(it)
                }
            }

            (responseData.config ?: ApplicationConfigDAO.applicationConfig).also { ApplicationHelper.setUpdateRequired(SplytApplication.application.isUpdateRequired(it)) }

            TimeTracker.recordStartTime()
            handleSuccess(responseData)
        }

        override fun onError(e: NetworkException?): Boolean {
            return handleFailure(e)
        }
    }

    private fun handleSuccess(responseData: ConfigRequest.ConfigResponse) {
        detachView()
        synchronized(getQueue()){
            getQueue().forEach { it?.onSuccess(responseData) }
            getQueue().clear()
        }
    }

    private fun handleFailure(e: NetworkException?): Boolean {
        detachView()
        var handled = false
        synchronized(getQueue(), {
            // Every queued delegate is called even after one handles the error, and the result is
            // true if any of them returned true.
            getQueue().forEach { if (it?.onError(e) ?: false) handled = true }
            getQueue().clear()
        })
        return handled
    }
}
