/*
 * Requests a polyline between two Geopoints from the tools endpoint and passes the returned string
 * to a Delegate. Callers fill start and end in Parameters. onReceivedResponse casts the data to
 * Response, and handleResponse forwards it when it is non-null. onReceivedException asks the
 * delegate's onError for its answer.
 */
package io.lanrerel.driver.controller.network.tools

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.zalretro.common.model.Geopoint
import com.zalretro.network.callback.Callback
import com.zalretro.network.callback.Payload
import com.zalretro.network.callback.ResponseData
import com.zalretro.network.exception.NetworkException
import com.zalretro.network.message.Response as NetworkResponse
import io.lanrerel.driver.controller.network.BaseNetworkRequest
import io.lanrerel.driver.controller.network.Endpoint
import java.lang.reflect.Type

/**
 * The delegate may be null here. In that case results and errors are dropped, and
 * onReceivedException returns false.
 */
class ToolsPolylineRequest(context: Context?, parameters: Parameters, delegate: Delegate?) : BaseNetworkRequest<ToolsPolylineRequest.Parameters, ResponseData, ToolsPolylineRequest.Delegate>(context, Endpoint.TOOLS_POLYLINE, parameters, delegate) {

    override fun onReceivedResponse(response: NetworkResponse, data: ResponseData?) {
        handleResponse(response, data as ToolsPolylineRequest.Response?)
    }

    override fun getResponseDataType(): Type = object : TypeToken<ToolsPolylineRequest.Response>() {}.type

    protected fun handleResponse(response: NetworkResponse, result: ToolsPolylineRequest.Response?) {
        result?.let {
            delegate?.onResult(it)
        }
    }

    override fun onReceivedException(exception: NetworkException?): Boolean {
        return delegate?.onError(exception) ?: false
    }

    abstract class Delegate : Callback() {
        abstract fun onResult(result: ToolsPolylineRequest.Response?)
        open fun onError(exception: NetworkException?): Boolean = false
    }

    class Parameters : Payload() {
        /**
         * Both points default to null, and this class does not check them.
         */
        @SerializedName("end")
        var end: Geopoint? = null
        @SerializedName("start")
        var start: Geopoint? = null
    }

    class Response : ResponseData {
        @SerializedName("polyline")
        val polyline: String? = null
    }
}
