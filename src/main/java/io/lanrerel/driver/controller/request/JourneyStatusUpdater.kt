/*
 * Submits an amount in a JourneyChargeRequest and passes success or error to an optional delegate
 * after calling detachView. Neither path updates JourneyStateDAO, unlike the journey and
 * passenger-group requests.
 */
package io.lanrerel.driver.controller.request

import android.content.Context
import com.zalretro.network.exception.NetworkException
import io.lanrerel.driver.controller.cache.RequestController
import io.lanrerel.driver.controller.network.requests.JourneyChargeRequest

class JourneyStatusUpdater(context: Context, val delegate: JourneyChargeRequest.JourneyChargeDelegate?) : RequestController<JourneyChargeRequest, JourneyChargeRequest.JourneyChargeResponse>(context) {
    private val responseHandler = object : JourneyChargeRequest.JourneyChargeDelegate() {
        override fun onSuccess(response: JourneyChargeRequest.JourneyChargeResponse) {
            detachView()
            delegate?.onSuccess(response)
        }

        override fun onError(e: NetworkException?): Boolean {
            detachView()
            // The delegate's result is used when present; otherwise the base delegate's default
            // applies.
            return delegate?.onError(e) ?: super.onError(e)
        }
    }

    fun submit(amount: Int) {
        if (context != null) {
            val params = JourneyChargeRequest.JourneyChargeParams()
            // The amount goes into the parameters unchanged, with no range check here.
            params.amount = amount
            deliver(JourneyChargeRequest(context, params, responseHandler))
        }
    }
}
