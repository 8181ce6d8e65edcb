/*
 * Loads a journey from the JOURNEY_GET endpoint without sending request fields, and hands it to a
 * JourneyGetDelegate. A decoded JourneyGetResponse reaches onSuccess through handleResponse. An
 * exception for which isResourceMissing is true also reaches onSuccess, with null, so the delegate
 * sees that case as a success. Other exceptions go to onError.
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

class JourneyGetRequest(
    context: Context,
    parameters: JourneyGetParams,
    delegate: JourneyGetDelegate
) : BaseNetworkRequest<JourneyGetRequest.JourneyGetParams, ResponseData, JourneyGetRequest.JourneyGetDelegate>(context, Endpoint.JOURNEY_GET, parameters, delegate) {

    override fun onReceivedResponse(response: Response?, data: ResponseData?) {
        // Null passes the nullable cast; a ResponseData of another subclass throws
        // ClassCastException.
        handleResponse(response, data as JourneyGetResponse?)
    }

    override fun getResponseDataType(): Type {
        return object : TypeToken<JourneyGetResponse>() {}.type
    }

    protected fun handleResponse(response: Response?, data: JourneyGetResponse?) {
        if (data != null) {
            delegate?.onSuccess(data)
        }
    }

    override fun onReceivedException(exception: NetworkException?): Boolean {
        // Reported to the delegate as a successful call without data
        if (exception?.isResourceMissing() == true) {
            delegate?.onSuccess(null)
            // true is returned without consulting onError, even when no delegate is set.
            return true
        }
        return delegate?.onError(exception) ?: false
    }

    class JourneyGetParams : Payload()

    abstract class JourneyGetDelegate : Callback() {
        /**
         * Null arrives only from the missing-resource path; handleResponse passes non-null data.
         */
        abstract fun onSuccess(data: JourneyGetResponse?)

        open fun onError(exception: NetworkException?): Boolean {
            return false
        }
    }

    class JourneyGetResponse : ResponseData {
        /**
         * Can be null inside a non-null response, so callers have two empty cases: null data and
         * data without a journey.
         */
        @SerializedName("journey")
        val journey: Journey? = null
    }
}
