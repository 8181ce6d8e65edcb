/*
 * Fetches a VotingGetRequest with default parameters and passes the result to an optional delegate
 * after calling detachView. One handler object is shared by every load call, so all results go to
 * the same delegate.
 */
package io.lanrerel.driver.controller.request

import android.content.Context
import com.zalretro.network.exception.NetworkException
import io.lanrerel.driver.controller.cache.RequestController
import io.lanrerel.driver.controller.network.requests.VotingGetRequest

class DriverLoader(context: Context?, val delegate: VotingGetRequest.VotingGetDelegate?) : RequestController<VotingGetRequest, VotingGetRequest.VotingGetResponse>(context) {
    private val responseHandler = object : VotingGetRequest.VotingGetDelegate() {
        override fun onSuccess(response: VotingGetRequest.VotingGetResponse) {
            detachView()
            delegate?.onSuccess(response)
        }

        override fun onError(e: NetworkException?): Boolean {
            detachView()
            // The delegate's answer is used when there is a delegate; otherwise the base
            // delegate's default result is returned.
            return delegate?.onError(e) ?: super.onError(e)
        }
    }

    /**
     * Does nothing when context is null.
     */
    fun load() {
        if (context != null) {
            val params = VotingGetRequest.VotingGetParams()
            deliver(VotingGetRequest(context, params, responseHandler))
        }
    }
}
