/*
 * Sends a passenger group id to the JOURNEY_ARRIVED endpoint and passes the returned journey to a
 * JourneyArrivedDelegate. Responses are decoded into JourneyArrivedResponse and narrowed before
 * handleResponse forwards non-null data. Exceptions are first checked with isResourceMissing,
 * which turns that case into onSuccess(null), and every other exception goes to onError.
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
import io.lanrerel.driver.helpers.isResourceMissing
import io.lanrerel.driver.model.model.journey.Journey
import java.lang.reflect.Type

class JourneyArrivedRequest(
    context: Context,
    parameters: JourneyArrivedParams,
    delegate: JourneyArrivedDelegate
) : BaseNetworkRequest<JourneyArrivedRequest.JourneyArrivedParams, ResponseData, JourneyArrivedRequest.JourneyArrivedDelegate>(context, Endpoint.JOURNEY_ARRIVED, parameters, delegate) {

    override fun onReceivedResponse(response: Response?, data: ResponseData?) {
        // A nullable cast: null passes through, while a ResponseData of a different subclass
        // throws ClassCastException.
        handleResponse(response, data as JourneyArrivedResponse?)
    }

    override fun getResponseDataType(): Type {
        return object : TypeToken<JourneyArrivedResponse>() {}.type
    }

    protected fun handleResponse(response: Response?, data: JourneyArrivedResponse?) {
        if (data != null) {
            delegate?.onSuccess(data)
        }
    }

    override fun onReceivedException(exception: NetworkException?): Boolean {
        // Reported to the delegate as a successful call without data
        if (exception?.isResourceMissing() == true) {
            // onError is skipped for this case, and true is returned even when no delegate is set.
            delegate?.onSuccess(null)
            return true
        }
        return delegate?.onError(exception) ?: false
    }

    class JourneyArrivedParams : Payload() {
        @SerializedName("passenger_group_id")
        var passengerGroupId: String? = null
    }

    abstract class JourneyArrivedDelegate : Callback() {
        /**
         * Nullable because onReceivedException passes null for a missing resource; handleResponse
         * itself never passes null.
         */
        abstract fun onSuccess(data: JourneyArrivedResponse?)

        open fun onError(exception: NetworkException?): Boolean {
            return false
        }
    }

    class JourneyArrivedResponse : ResponseData {
        /**
         * Can be null inside a non-null response, so implementers face two empty cases: null data
         * and data without a journey.
         */
        @SerializedName("journey")
        val journey: Journey? = null
    }
}
