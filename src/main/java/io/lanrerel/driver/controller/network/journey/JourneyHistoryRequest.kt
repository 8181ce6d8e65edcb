/*
 * Asks the journey-history endpoint for JourneyHistory records, selected by skip and limit values,
 * and returns them to a Delegate. Data from the base request reaches onReceivedResponse and is
 * cast to Response. handleResponse then forwards it only when it is not null. Exceptions are
 * routed to the delegate's onError, which returns false unless overridden.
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
import io.lanrerel.driver.model.model.journey.JourneyHistory
import java.lang.reflect.Type

class JourneyHistoryRequest(context: Context?, parameters: Parameters, delegate: Delegate) : BaseNetworkRequest<JourneyHistoryRequest.Parameters, ResponseData, JourneyHistoryRequest.Delegate>(context, Endpoint.JOURNEY_HISTORY, parameters, delegate) {

    override fun onReceivedResponse(response: NetworkResponse, data: ResponseData?) {
        handleResponse(response, data as Response?)
    }

    /**
     * Returns the Type of the nested Response, captured by an anonymous Gson TypeToken subclass.
     */
    override fun getResponseDataType(): Type = object : TypeToken<Response>() {}.type

    protected fun handleResponse(response: NetworkResponse, result: JourneyHistoryRequest.Response?) {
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

    /**
     * Both values are private and fixed at construction, so they can only be given here. They are
     * written under the keys skip and limit.
     */
    class Parameters(@SerializedName("skip") private val skip: Int, @SerializedName("limit") private val limit: Int) : Payload()

    class Response : ResponseData {
        @SerializedName("history")
        val history: List<JourneyHistory>? = null
    }
}
