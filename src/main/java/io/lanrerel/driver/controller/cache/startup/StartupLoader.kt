/*
 * Runs the startup requests in parallel and reports once through a Callback. The constructor
 * decides which requests are needed: config when TimeTracker is enabled or the stored config is
 * invalid, driver when one is stored, and the journey when the stored driver has a journey id.
 * start launches each needed request with its own listener. Each success records its result and
 * calls checkCompletion, which calls onReady once every needed result is present. The first
 * failure clears the callback and forwards the error, after which nothing more reaches the caller.
 */
package io.lanrerel.driver.controller.cache.startup

import android.content.Context
import com.zalretro.network.IdGenerator
import com.zalretro.network.exception.NetworkException
import io.lanrerel.driver.app.TimeTracker
import io.lanrerel.driver.controller.cache.RequestController
import io.lanrerel.driver.controller.cache.config.ConfigLoader
import io.lanrerel.driver.controller.driver.DriverFetchController
import io.lanrerel.driver.controller.request.DriverLookupLoader
import io.lanrerel.driver.controller.request.JourneyLoader
import io.lanrerel.driver.controller.network.config.ConfigRequest
import io.lanrerel.driver.controller.network.requests.JourneyGetRequest
import io.lanrerel.driver.controller.network.user.MeRequest
import io.lanrerel.driver.model.dao.ApplicationConfigDAO
import io.lanrerel.driver.model.dao.ApplicationStateDAO

class StartupLoader(context: Context, cb: Callback?) : RequestController<ConfigRequest, ConfigRequest.ConfigResponse>(context) {

    abstract class Callback {
        abstract fun onReady()
        abstract fun onError(e: NetworkException?): Boolean
    }

    private var callback: Callback? = cb

    private var configResponse: ConfigRequest.ConfigResponse? = null
    private var driverResponse: MeRequest.Response? = null
    private var result:Any? = null
    /**
     * Suppresses the progress view that deliver would otherwise attach.
     */
    override val isSuppressed: Boolean = true
    private val requestConfig: Boolean = TimeTracker.isEnabled || !ApplicationConfigDAO.applicationConfig.isValid
    private val requestDriver: Boolean = ApplicationStateDAO.applicationState.driver != null
    private val requestUpdate: Boolean = ApplicationStateDAO.applicationState.driver.let { if (it != null) it.getCurrent().journeyId != null else false }
    private val requestLookup = false
    private val requestJourney = false

    private val responseListener = object : ConfigRequest.ConfigDelegate() {
        override fun onSuccess(responseData: ConfigRequest.ConfigResponse) {
            configResponse = responseData
            checkCompletion()
        }
        override fun onError(e: NetworkException?): Boolean {
            return onFailure(e)
        }
    }
    private val driverListener = object : MeRequest.Delegate() {
        override fun onResult(response: MeRequest.Response?) {
            driverResponse = response
            if (response != null) {
                // The lookup load runs alongside the other requests and does not count toward
                // completion.
                if (response.user?.getCurrent()?.driverLookupId != null) DriverLookupLoader(context, null).load()
            }
            checkCompletion()
        }

        override fun onError(e: NetworkException?): Boolean {
            return onFailure(e)
        }
    }
    private val updateListener = object : JourneyGetRequest.JourneyGetDelegate() {
        override fun onSuccess(responseData: JourneyGetRequest.JourneyGetResponse?) {
            result = Any()
            checkCompletion()
        }

        override fun onError(e: NetworkException?): Boolean {
            val canRetry = !IdGenerator.isRetryable(e)
            onFailure(e)
            return canRetry
        }
    }

    fun start() {
        if (context != null) {
            // Counts the launched requests; when none are needed, completion is checked right
            // away, so onReady fires immediately.
            var queue = 0
            if (requestConfig) {
                // Force bypasses the TimeTracker check. If a config fetch is already running, this
                // listener joins its queue instead of starting another fetch.
                ConfigLoader.enqueueIfAllowed(context, true, responseListener)
                queue++
            }
            if (requestDriver) {
                DriverFetchController(context, driverListener).fetchDriver()
                queue++
            }
            if (requestUpdate) {
                JourneyLoader(context, updateListener).load()
                queue++
            }
            if (requestDriver && requestJourney) {

            }
            // Check if there are pending requests
            if (queue == 0) checkCompletion()
        }
    }

    @Synchronized
    private fun checkCompletion() {
        // Example: with config and driver needed and no journey, the config response alone leaves
        // driverResponse null, so nothing fires. The driver response then makes all three terms
        // true and onReady runs.
        if ((configResponse != null || !requestConfig) && (driverResponse != null || !requestDriver) && (result != null || !requestUpdate)) {
            callback?.onReady()
        }
    }

    @Synchronized
    private fun onFailure(e: NetworkException?): Boolean {
        // The callback is cleared before it is called, so any later failure returns false.
        callback.let {
            callback = null
            return it?.onError(e) ?: false
        }
    }
}
