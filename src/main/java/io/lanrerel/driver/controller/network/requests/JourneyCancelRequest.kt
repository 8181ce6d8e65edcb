/*
 * Calls the JOURNEY_CANCEL endpoint with no parameters of its own and notifies a
 * JourneyCancelDelegate. The response type has no fields, so onSuccess only signals that a
 * non-null body was decoded, and a null body triggers no callback. Exceptions go straight to
 * onError, and false is returned when no delegate is set.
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
import java.lang.reflect.Type

class JourneyCancelRequest(
    context: Context,
    parameters: JourneyCancelParams,
    delegate: JourneyCancelDelegate
) : BaseNetworkRequest<JourneyCancelRequest.JourneyCancelParams, ResponseData, JourneyCancelRequest.JourneyCancelDelegate>(context, Endpoint.JOURNEY_CANCEL, parameters, delegate) {

    override fun onReceivedResponse(response: Response?, data: ResponseData?) {
        // A nullable cast: null passes through, while a ResponseData of another subclass throws
        // ClassCastException.
        handleResponse(response, data as JourneyCancelResponse?)
    }

    override fun getResponseDataType(): Type {
        return object : TypeToken<JourneyCancelResponse>() {}.type
    }

    protected fun handleResponse(response: Response?, data: JourneyCancelResponse?) {
        if (data != null) {
            delegate?.onSuccess(data)
        }
    }

    override fun onReceivedException(exception: NetworkException?): Boolean {
        return delegate?.onError(exception) ?: false
    }

    /**
     * Declares no fields, so the request adds nothing of its own to the payload.
     */
    class JourneyCancelParams : Payload()

    abstract class JourneyCancelDelegate : Callback() {
        abstract fun onSuccess(data: JourneyCancelResponse)

        open fun onError(exception: NetworkException?): Boolean {
            return false
        }
    }

    /**
     * Has no fields; an instance only marks that a body was decoded, which handleResponse requires
     * before it calls onSuccess.
     */
    class JourneyCancelResponse : ResponseData
}
