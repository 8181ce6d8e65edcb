/*
 * Sends a passenger group id to the JOURNEY_DROPOFF endpoint and passes the returned journey to a
 * JourneyDropoffDelegate. The decoded JourneyDropoffResponse is narrowed in onReceivedResponse and
 * forwarded by handleResponse only when non-null. Every exception is passed to onError without a
 * missing-resource check.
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
import io.lanrerel.driver.model.model.journey.Journey
import java.lang.reflect.Type

class JourneyDropoffRequest(
    context: Context,
    parameters: JourneyDropoffParams,
    delegate: JourneyDropoffDelegate
) : BaseNetworkRequest<JourneyDropoffRequest.JourneyDropoffParams, ResponseData, JourneyDropoffRequest.JourneyDropoffDelegate>(context, Endpoint.JOURNEY_DROPOFF, parameters, delegate) {

    override fun onReceivedResponse(response: Response?, data: ResponseData?) {
        // Null passes the nullable cast; a ResponseData of another subclass throws
        // ClassCastException.
        handleResponse(response, data as JourneyDropoffResponse?)
    }

    override fun getResponseDataType(): Type {
        return object : TypeToken<JourneyDropoffResponse>() {}.type
    }

    protected fun handleResponse(response: Response?, data: JourneyDropoffResponse?) {
        if (data != null) {
            delegate?.onSuccess(data)
        }
    }

    override fun onReceivedException(exception: NetworkException?): Boolean {
        // Returns false when no delegate is set, matching the default onError.
        return delegate?.onError(exception) ?: false
    }

    class JourneyDropoffParams : Payload() {
        @SerializedName("passenger_group_id")
        var passengerGroupId: String? = null
    }

    abstract class JourneyDropoffDelegate : Callback() {
        /**
         * Declared nullable, yet this class only calls it with non-null data, since
         * onReceivedException here never substitutes null.
         */
        abstract fun onSuccess(data: JourneyDropoffResponse?)

        open fun onError(exception: NetworkException?): Boolean {
            return false
        }
    }

    class JourneyDropoffResponse : ResponseData {
        /**
         * May be null even when the response itself is not.
         */
        @SerializedName("journey")
        val journey: Journey? = null
    }
}
