/*
 * Sends an amount to the JOURNEY_CHARGE endpoint and tells a JourneyChargeDelegate when a response
 * body arrives. JourneyChargeParams holds the amount, and the empty JourneyChargeResponse is
 * decoded through the type token. onReceivedResponse narrows it before handleResponse forwards it.
 * Exceptions go to onError, whose result is returned.
 */
package io.lanrerel.driver.controller.network.requests

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.zalretro.network.callback.Callback
import com.zalretro.network.callback.Payload
import com.zalretro.network.callback.ResponseData
import com.zalretro.network.exception.NetworkException
import com.zalretro.network.message.Response
import io.lanrerel.driver.controller.network.BaseNetworkRequest
import io.lanrerel.driver.controller.network.Endpoint
import java.lang.reflect.Type

class JourneyChargeRequest(
    context: Context,
    parameters: JourneyChargeParams,
    delegate: JourneyChargeDelegate
) : BaseNetworkRequest<JourneyChargeRequest.JourneyChargeParams, ResponseData, JourneyChargeRequest.JourneyChargeDelegate>(context, Endpoint.JOURNEY_CHARGE, parameters, delegate) {

    override fun onReceivedResponse(response: Response?, data: ResponseData?) {
        // Null passes the nullable cast; a ResponseData of another subclass throws
        // ClassCastException.
        handleResponse(response, data as JourneyChargeResponse?)
    }

    override fun getResponseDataType(): Type {
        return object : TypeToken<JourneyChargeResponse>() {}.type
    }

    /**
     * Only a non-null body reaches onSuccess; a null body ends the call with no callback.
     */
    protected fun handleResponse(response: Response?, data: JourneyChargeResponse?) {
        if (data != null) {
            delegate?.onSuccess(data)
        }
    }

    override fun onReceivedException(exception: NetworkException?): Boolean {
        return delegate?.onError(exception) ?: false
    }

    class JourneyChargeParams : Payload() {
        /**
         * A primitive defaulting to 0, so an amount that was never set is sent as 0 rather than
         * left out.
         */
        @SerializedName("amount")
        var amount: Int = 0
    }

    abstract class JourneyChargeDelegate : Callback() {
        abstract fun onSuccess(data: JourneyChargeResponse)

        open fun onError(exception: NetworkException?): Boolean {
            return false
        }
    }

    class JourneyChargeResponse : ResponseData
}
