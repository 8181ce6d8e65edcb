/*
 * Loads the driver's current lookup and, when one exists, sends it on as push parameters before
 * telling an optional delegate. The handler passes the lookup to PushHandler and then to the
 * default EventBus, so it runs through the same handling as a lookup-created push. It then
 * forwards the raw response. Errors only detach and forward, and never touch push handling.
 */
package io.lanrerel.driver.controller.request

import android.content.Context
import com.zalretro.network.exception.NetworkException
import io.lanrerel.driver.app.push.PushHandler
import io.lanrerel.driver.controller.cache.RequestController
import io.lanrerel.driver.controller.network.push.DriverLookUpCreatedPush
import io.lanrerel.driver.controller.network.requests.LookupGetCurrentRequest
import io.lanrerel.driver.helpers.ApplicationHelper
import org.greenrobot.eventbus.EventBus

class DriverLookupLoader(context: Context?, val delegate: LookupGetCurrentRequest.LookupGetCurrentDelegate?) : RequestController<LookupGetCurrentRequest, LookupGetCurrentRequest.LookupGetCurrentResponse>(context) {
    private val responseHandler = object : LookupGetCurrentRequest.LookupGetCurrentDelegate() {
        override fun onSuccess(response: LookupGetCurrentRequest.LookupGetCurrentResponse) {
            detachView()
            val lookup = response.lookup
            // A null lookup skips both PushHandler and the EventBus post, but the delegate still
            // receives the response below.
            if (lookup != null) {
                // Hand the current lookup on the same way as a lookup-created push
                val parameters = DriverLookUpCreatedPush.Parameters()
                parameters.created = lookup.created
                parameters.driverLookup = lookup
                // The timeout is the one kept from the last pushed lookup.
                parameters.timeout = ApplicationHelper.incomingTimeout

                PushHandler.handle(parameters)

                // Posted after PushHandler.handle returns, so EventBus subscribers get the
                // parameters only after the handler has processed them.
                EventBus.getDefault().post(parameters)
            }
            // Runs whether or not a lookup was present.
            delegate?.onSuccess(response)
        }

        override fun onError(e: NetworkException?): Boolean {
            detachView()
            // Without a delegate, this falls back to the base delegate's default result.
            return delegate?.onError(e) ?: super.onError(e)
        }
    }

    fun load() {
        if (context != null) {
            val params = LookupGetCurrentRequest.LookupGetCurrentParams()
            deliver(LookupGetCurrentRequest(context, params, responseHandler))
        }
    }
}
