/*
 * Sends a passenger group id to the JOURNEY_PICKUP endpoint and passes the returned journey to a
 * JourneyPickupDelegate. The decoded JourneyPickupResponse is narrowed in onReceivedResponse and
 * forwarded by handleResponse only when non-null. Every exception goes to onError without a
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

class JourneyPickupRequest(
    context: Context,
    parameters: JourneyPickupParams,
    delegate: JourneyPickupDelegate
) : BaseNetworkRequest<JourneyPickupRequest.JourneyPickupParams, ResponseData, JourneyPickupRequest.JourneyPickupDelegate>(context, Endpoint.JOURNEY_PICKUP, parameters, delegate) {

    override fun onReceivedResponse(response: Response?, data: ResponseData?) {
        // Null passes the nullable cast; a ResponseData of another subclass throws
        // ClassCastException.
        handleResponse(response, data as JourneyPickupResponse?)
    }

    override fun getResponseDataType(): Type {
        return object : TypeToken<JourneyPickupResponse>() {}.type
    }

    protected fun handleResponse(response: Response?, data: JourneyPickupResponse?) {
        if (data != null) {
            delegate?.onSuccess(data)
        }
    }

    override fun onReceivedException(exception: NetworkException?): Boolean {
        // Returns false when no delegate is set, matching the default onError.
        return delegate?.onError(exception) ?: false
    }

    class JourneyPickupParams : Payload() {
        @SerializedName("passenger_group_id")
        var passengerGroupId: String? = null
    }

    abstract class JourneyPickupDelegate : Callback() {
        /**
         * Declared nullable, but this class only passes non-null data, since no exception is
         * turned into a success here.
         */
        abstract fun onSuccess(data: JourneyPickupResponse?)

        open fun onError(exception: NetworkException?): Boolean {
            return false
        }
    }

    class JourneyPickupResponse : ResponseData {
        /**
         * May be null even when the response itself is not.
         */
        @SerializedName("journey")
        val journey: Journey? = null
    }
}
