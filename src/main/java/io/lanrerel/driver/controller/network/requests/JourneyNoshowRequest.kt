/*
 * Sends a passenger group id to the JOURNEY_NOSHOW endpoint and notifies a JourneyNoshowDelegate.
 * The response model is empty, so onSuccess only signals that a non-null body was decoded.
 * Exceptions go to onError without filtering, and false is returned if no delegate is set.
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

class JourneyNoshowRequest(
    context: Context,
    parameters: JourneyNoshowParams,
    delegate: JourneyNoshowDelegate
) : BaseNetworkRequest<JourneyNoshowRequest.JourneyNoshowParams, ResponseData, JourneyNoshowRequest.JourneyNoshowDelegate>(context, Endpoint.JOURNEY_NOSHOW, parameters, delegate) {

    override fun onReceivedResponse(response: Response?, data: ResponseData?) {
        // Null passes the nullable cast; a ResponseData of another subclass throws
        // ClassCastException.
        handleResponse(response, data as JourneyNoshowResponse?)
    }

    override fun getResponseDataType(): Type {
        return object : TypeToken<JourneyNoshowResponse>() {}.type
    }

    /**
     * A null body produces no callback, so neither onSuccess nor onError runs.
     */
    protected fun handleResponse(response: Response?, data: JourneyNoshowResponse?) {
        if (data != null) {
            delegate?.onSuccess(data)
        }
    }

    override fun onReceivedException(exception: NetworkException?): Boolean {
        return delegate?.onError(exception) ?: false
    }

    class JourneyNoshowParams : Payload() {
        @SerializedName("passenger_group_id")
        var passengerGroupId: String? = null
    }

    abstract class JourneyNoshowDelegate : Callback() {
        abstract fun onSuccess(data: JourneyNoshowResponse)

        open fun onError(exception: NetworkException?): Boolean {
            return false
        }
    }

    /**
     * Has no fields; its instance only tells handleResponse that a body was decoded.
     */
    class JourneyNoshowResponse : ResponseData
}
