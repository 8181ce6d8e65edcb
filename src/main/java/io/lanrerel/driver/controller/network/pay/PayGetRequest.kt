/*
 * Fetches balance and earnings figures from the pay endpoint using an empty payload. The init
 * block sets the inherited version to "2.0" for each instance of this request. Otherwise it
 * follows the shared pattern: onReceivedResponse casts data to Response, handleResponse forwards a
 * non-null result to the delegate, and onReceivedException defers to the delegate's onError.
 */
package io.lanrerel.driver.controller.network.pay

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

class PayGetRequest(context: Context, parameters: Parameters, delegate: Delegate) : BaseNetworkRequest<PayGetRequest.Parameters, ResponseData, PayGetRequest.Delegate>(context, Endpoint.PAY_GET, parameters, delegate) {

    init {
        // This runs after the base constructor, so it replaces any version value the base class
        // set while constructing.
        version = "2.0"
    }

    override fun onReceivedResponse(response: NetworkResponse, data: ResponseData?) {
        handleResponse(response, data as PayGetRequest.Response?)
    }

    override fun getResponseDataType(): Type = object : TypeToken<Response>() {}.type

    protected fun handleResponse(response: NetworkResponse, result: PayGetRequest.Response?) {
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
        abstract fun onResult(result: PayGetRequest.Response?)
        open fun onError(exception: NetworkException?): Boolean = false
    }

    class Parameters : Payload()

    /**
     * Every amount is an Int initialized to 0, so a key missing from the JSON leaves that figure
     * at 0 and never null.
     */
    class Response : ResponseData {
        @SerializedName("balance")
        val balance: Int = 0
        @SerializedName("driver_commission")
        val commission: Int = 0
        @SerializedName("driver_credit")
        val driverCredit: Int = 0
        @SerializedName("takings_cash")
        val takingsCash: Int = 0
        @SerializedName("takings_online")
        val takingsOnline: Int = 0
        @SerializedName("toll_roads")
        val tollRoads: Int = 0
        @SerializedName("total_earnings")
        val totalEarnings: Int = 0
    }
}
