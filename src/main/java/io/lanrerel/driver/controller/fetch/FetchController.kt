/*
 * Issues a PayGetRequest and relays its result or error unchanged to the optional callback;
 * nothing is stored here.
 */
package io.lanrerel.driver.controller.fetch

import android.content.Context

import com.zalretro.network.exception.NetworkException

import io.lanrerel.driver.controller.cache.RequestController
import io.lanrerel.driver.controller.network.pay.PayGetRequest

class FetchController(context: Context?, val callback: PayGetRequest.Delegate?) :
        RequestController<PayGetRequest, PayGetRequest.Response>(context) {

    /**
     * Does nothing when the context is null, so the callback is then never called.
     */
    fun fetch() {
        context?.let { context ->
            PayGetRequest.Parameters().also { parameters ->
                deliver(PayGetRequest(context, parameters, listener))
            }
        }
    }

    private val listener: PayGetRequest.Delegate = object : PayGetRequest.Delegate() {

        override fun onResult(responseData: PayGetRequest.Response?) {
            detachView()
            callback?.onResult(responseData)
        }

        override fun onError(e: NetworkException?): Boolean {
            detachView()
            // When no callback is set, the base Delegate's onError supplies the handled flag.
            return callback?.onError(e) ?: super.onError(e)
        }
    }
}
