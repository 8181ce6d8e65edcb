/*
 * Sends a LookupRespondRequest that accepts or rejects a lookup by id. It passes onResponse and
 * onException to an optional delegate after calling detachView. Without a delegate, exceptions
 * fall back to the base delegate's handling.
 */
package io.lanrerel.driver.controller.request

import android.content.Context
import com.zalretro.network.exception.NetworkException
import io.lanrerel.driver.controller.cache.RequestController
import io.lanrerel.driver.controller.network.requests.LookupRespondRequest

class DriverLookupResponder(context: Context?, val delegate: LookupRespondRequest.LookupRespondDelegate?) : RequestController<LookupRespondRequest, LookupRespondRequest.LookupRespondResponse>(context) {
    private val responseHandler = object : LookupRespondRequest.LookupRespondDelegate() {
        override fun onResponse(response: LookupRespondRequest.LookupRespondResponse) {
            detachView()
            delegate?.onResponse(response)
        }

        override fun onException(e: NetworkException?): Boolean {
            detachView()
            return delegate?.onException(e) ?: super.onException(e)
        }
    }

    /**
     * Nothing is sent when context is null, and no callback fires.
     */
    fun load(driverLookupId: String, accept: Boolean) {
        if (context != null) {
            val params = LookupRespondRequest.LookupRespondParameters()
            params.setLookupId(driverLookupId)
            // The boolean becomes the action string: true sends "accept" and false sends "reject".
            params.setAction(if (accept) "accept" else "reject")
            deliver(LookupRespondRequest(context, params, responseHandler))
        }
    }
}
