/*
 * Sends a new DriverState to the update-state endpoint and reports completion to a Delegate.
 * onReceivedResponse casts the data to Response, and handleResponse calls onResult only when the
 * data is non-null. Because Response has no fields, the callback signals that a body was parsed
 * rather than carrying values. Exceptions go to the delegate's onError, and false is returned when
 * there is no delegate.
 */
package io.lanrerel.driver.controller.network.user

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.zalretro.network.callback.Callback
import com.zalretro.network.callback.Payload
import com.zalretro.network.callback.ResponseData
import com.zalretro.network.exception.NetworkException
import com.zalretro.network.message.Response as NetworkResponse
import io.lanrerel.driver.controller.network.BaseNetworkRequest
import io.lanrerel.driver.controller.network.Endpoint
import io.lanrerel.driver.model.model.user.DriverState
import java.lang.reflect.Type

class UpdateStateRequest(context: Context, parameters: Parameters, delegate: Delegate) : BaseNetworkRequest<UpdateStateRequest.Parameters, ResponseData, UpdateStateRequest.Delegate>(context, Endpoint.UPDATE_STATE, parameters, delegate) {

    override fun onReceivedResponse(response: NetworkResponse, data: ResponseData?) {
        handleResponse(response, data as Response?)
    }

    override fun getResponseDataType(): Type = object : TypeToken<Response>() {}.type

    protected fun handleResponse(response: NetworkResponse, result: UpdateStateRequest.Response?) {
        result?.let {
            delegate?.onResult(it)
        }
    }

    override fun onReceivedException(exception: NetworkException?): Boolean {
        return delegate?.onError(exception) ?: false
    }

    abstract class Delegate : Callback() {
        abstract fun onResult(result: Response?)
        open fun onError(exception: NetworkException?): Boolean = false
    }

    class Parameters : Payload() {
        @SerializedName("state")
        var state: DriverState? = null
    }

    /**
     * It has no fields, so any fields in the returned JSON are ignored when parsed into this
     * class.
     */
    class Response : ResponseData
}
