/*
 * Posts an empty payload to the JOURNEY_END endpoint and forwards the result to a
 * JourneyEndDelegate. The body is decoded as the type from getResponseDataType, cast in
 * onReceivedResponse and passed on by handleResponse. Failures go through onReceivedException,
 * which turns a missing resource into onResponse(null) and hands every other exception to
 * onException. The response has no fields, so a delegate learns only that the call finished.
 */
package io.lanrerel.driver.controller.network.requests

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.zalretro.network.callback.Callback
import com.zalretro.network.callback.Payload
import com.zalretro.network.callback.ResponseData
import com.zalretro.network.exception.NetworkException
import com.zalretro.network.message.Response
import io.lanrerel.driver.controller.network.BaseNetworkRequest
import io.lanrerel.driver.controller.network.Endpoint
import io.lanrerel.driver.helpers.isResourceMissing
import java.lang.reflect.Type

class JourneyEndRequest(
    context: Context,
    requestParameters: JourneyEndParameters,
    requestDelegate: JourneyEndDelegate
) : BaseNetworkRequest<JourneyEndRequest.JourneyEndParameters, ResponseData, JourneyEndRequest.JourneyEndDelegate>(context, Endpoint.JOURNEY_END, requestParameters, requestDelegate) {


    override fun onReceivedResponse(response: Response, data: ResponseData) {
        handleResponse(response, data as JourneyEndResponse)
    }

    override fun getResponseDataType(): Type {
        // The anonymous TypeToken subclass keeps the generic type at runtime, so the body can be
        // decoded into JourneyEndResponse.
        return object : TypeToken<JourneyEndResponse>() {}.type
    }

    protected fun handleResponse(response: Response, data: JourneyEndResponse?) {
        if (data != null) {
            delegate?.onResponse(data)
        }
    }

    override fun onReceivedException(exception: NetworkException): Boolean {
        return when {
            // A missing resource is reported to the delegate as an empty response
            exception.isResourceMissing() -> {
                delegate?.onResponse(null)
                true
            }
            else -> {
                // Returns the delegate's answer, or false when no delegate is attached; the
                // default onException also returns false.
                delegate?.onException(exception) ?: false
            }
        }
    }

    class JourneyEndParameters : Payload()

    class JourneyEndResponse: ResponseData

    abstract class JourneyEndDelegate : Callback() {
        /**
         * Nullable because a missing resource arrives here as null rather than as an exception.
         */
        abstract fun onResponse(response: JourneyEndResponse?)
        open fun onException(exception: NetworkException?): Boolean {
            return false
        }
    }

}
