/*
 * Sends a JourneyCancelRequest with default parameters and reports the result through one
 * callback. The callback receives null on success and the NetworkException on failure, and
 * detachView is called before it on both paths.
 */
package io.lanrerel.driver.controller.request

import android.content.Context
import com.zalretro.network.exception.NetworkException
import io.lanrerel.driver.controller.cache.RequestController
import io.lanrerel.driver.controller.network.requests.JourneyCancelRequest

class Disconnect(context: Context?) : RequestController<JourneyCancelRequest, JourneyCancelRequest.JourneyCancelResponse>(context) {

    /**
     * If context is null, no request is sent and the callback is never invoked, so a caller
     * waiting on it gets nothing in that case.
     */
    fun disconnect(callback: ((NetworkException?) -> Unit)) {
        if (context != null) {
            val params = JourneyCancelRequest.JourneyCancelParams()
            deliver(JourneyCancelRequest(context, params, object : JourneyCancelRequest.JourneyCancelDelegate() {
                override fun onSuccess(response: JourneyCancelRequest.JourneyCancelResponse) {
                    detachView()
                    callback.invoke(null)
                }

                override fun onError(e: NetworkException?): Boolean {
                    detachView()
                    callback.invoke(e)
                    // The callback has no say in the return value; the base delegate's default
                    // decides it.
                    return super.onError(e)
                }
            }))
        }
    }
}
