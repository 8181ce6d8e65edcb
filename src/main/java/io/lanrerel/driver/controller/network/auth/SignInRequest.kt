/*
 * Sends an email and password to the sign-in endpoint and returns the access token to a Delegate.
 * The base request is built with the sign-in endpoint, the Parameters payload and the delegate.
 * Responses arrive in onReceivedResponse, which casts the data to the nested Response and passes
 * it to handleResponse. Failures go through onReceivedException to the delegate's onError.
 */
package io.lanrerel.driver.controller.network.auth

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
import java.lang.reflect.Type

class SignInRequest(context: Context, parameters: Parameters, delegate: Delegate) : BaseNetworkRequest<SignInRequest.Parameters, ResponseData, SignInRequest.Delegate>(context, Endpoint.SIGN_IN, parameters, delegate) {

    override fun onReceivedResponse(response: NetworkResponse, data: ResponseData?) {
        // If data is non-null and of any class other than Response, this cast throws
        // ClassCastException.
        handleResponse(response, data as Response?)
    }

    override fun getResponseDataType(): Type = object : TypeToken<Response>() {}.type

    protected fun handleResponse(response: NetworkResponse, result: SignInRequest.Response?) {
        // A null result triggers no callback, so the delegate hears nothing when there is no
        // response data.
        result?.let {
            delegate?.onResult(it)
        }
    }

    override fun onReceivedException(exception: NetworkException?): Boolean {
        // Returns false when there is no delegate, and also when the delegate keeps the default
        // onError.
        return delegate?.onError(exception) ?: false
    }

    abstract class Delegate : Callback() {
        abstract fun onResult(result: SignInRequest.Response?)
        open fun onError(exception: NetworkException?): Boolean = false
    }

    class Parameters : Payload() {
        @SerializedName("email")
        var email: String? = null
        @SerializedName("password")
        var password: String? = null
    }

    class Response : ResponseData {
        @SerializedName("access_token")
        val accessToken: String? = null
    }
}
