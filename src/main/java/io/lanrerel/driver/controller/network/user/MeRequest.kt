/*
 * Fetches a Driver and a Partner from the me endpoint and passes them to a Delegate.
 * onReceivedResponse casts the data to Response. handleResponse always hands it to the delegate,
 * even when it is null, so onResult implementations must cope with a null result. Exceptions go
 * through onReceivedException to onError, which defaults to false.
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
import io.lanrerel.driver.model.model.user.Driver
import io.lanrerel.driver.model.model.user.Partner
import java.lang.reflect.Type

class MeRequest(context: Context, parameters: Parameters, delegate: Delegate) : BaseNetworkRequest<MeRequest.Parameters, ResponseData, MeRequest.Delegate>(context, Endpoint.ME, parameters, delegate) {

    override fun onReceivedResponse(response: NetworkResponse, data: ResponseData?) {
        // If data is non-null and is not a MeRequest.Response, the cast throws ClassCastException.
        handleResponse(response, data as Response?)
    }

    override fun getResponseDataType(): Type = object : TypeToken<Response>() {}.type

    // Unlike the other requests, the delegate is also notified when there is no response data.
    protected fun handleResponse(response: NetworkResponse, result: MeRequest.Response?) {
        delegate?.onResult(result)
    }

    override fun onReceivedException(exception: NetworkException?): Boolean {
        return delegate?.onError(exception) ?: false
    }

    abstract class Delegate : Callback() {
        /**
         * Called on every response, so the result, its user and its partner may each be null.
         */
        abstract fun onResult(result: Response?)
        open fun onError(exception: NetworkException?): Boolean = false
    }

    class Parameters : Payload() {
        @SerializedName("hash")
        private var hash: String? = null
    }

    class Response : ResponseData {
        @SerializedName("hash")
        private var hash: String? = null
        /**
         * user and partner stay null when the JSON lacks their keys.
         */
        @SerializedName("user")
        val user: Driver? = null
        @SerializedName("partner")
        val partner: Partner? = null
    }
}
