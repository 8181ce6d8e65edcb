/*
 * Requests the polyline of one journey, identified by journeyId, and passes the returned string to
 * a Delegate. onReceivedResponse casts the data to Response, and handleResponse forwards it.
 * Errors go to onError. This constructor accepts a null delegate, and with one both results and
 * errors are dropped.
 */
package io.lanrerel.driver.controller.network.journey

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

class JourneyPolylineRequest(context: Context?, parameters: Parameters, delegate: Delegate?) : BaseNetworkRequest<JourneyPolylineRequest.Parameters, ResponseData, JourneyPolylineRequest.Delegate>(context, Endpoint.JOURNEY_POLYLINE, parameters, delegate) {

    override fun onReceivedResponse(response: NetworkResponse, data: ResponseData?) {
        // If data is non-null and is not this class's Response, the cast throws
        // ClassCastException.
        handleResponse(response, data as Response?)
    }

    override fun getResponseDataType(): Type = object : TypeToken<Response>() {}.type

    protected fun handleResponse(response: NetworkResponse, result: JourneyPolylineRequest.Response?) {
        // Only a non-null result triggers onResult, even though the delegate's signature accepts
        // null.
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
        @SerializedName("journey_id")
        var journeyId: String? = null
    }

    class Response : ResponseData {
        @SerializedName("polyline")
        val polyline: String? = null
    }
}
