/*
 * Defines a request to the journey phone-number endpoint that sends a passenger group id and hands
 * the parsed phone list to a ResponseDelegate. getResponseDataType names PhonesResponse as the
 * body type, and onReceivedResponse casts the parsed data and passes it to handleResponse.
 * onReceivedException forwards failures to the delegate. A response with no parsed data is
 * dropped, and the delegate is not told about it.
 */
package com.zalretro.passenger.network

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
import io.lanrerel.driver.model.model.PhoneNumber
import java.lang.reflect.Type

class GetPassengerPhonesRequest(context: Context?, parameters: RequestParams, delegate: ResponseDelegate)
    : BaseNetworkRequest<GetPassengerPhonesRequest.RequestParams, ResponseData, GetPassengerPhonesRequest.ResponseDelegate>(context, Endpoint.JOURNEY_GET_PHONE_NUMBER, parameters, delegate) {

    override fun onReceivedResponse(response: Response?, responseData: ResponseData?) {
        // The nullable cast lets null through, but parsed data of any other type throws
        // ClassCastException.
        handleResponse(response, responseData as PhonesResponse?)
    }

    override fun getResponseDataType(): Type {
        return object : TypeToken<PhonesResponse>() {}.type
    }

    protected fun handleResponse(response: Response?, responseData: PhonesResponse?) {
        if (responseData != null) {
            delegate?.onResponse(responseData)
        }
    }

    override fun onReceivedException(e: NetworkException?): Boolean {
        // Returns false when there is no delegate; otherwise it returns whatever the delegate
        // reports.
        return delegate?.onNetworkException(e) ?: false
    }

    abstract class ResponseDelegate : Callback() {
        abstract fun onResponse(responseData: PhonesResponse)
        open fun onNetworkException(e: NetworkException?): Boolean {
            return false
        }
    }

    class RequestParams : Payload() {

        /**
         * Sent as passenger_group_id, and stays null until setPassengerGroupId is called.
         */
        @SerializedName("passenger_group_id")
        private var passengerGroupId: String? = null

        fun setPassengerGroupId(passengerGroupId: String?) {
            this.passengerGroupId = passengerGroupId
        }
    }

    class PhonesResponse : ResponseData {

        @SerializedName("phones")
        private var phones: List<PhoneNumber>? = null

        fun getPhones(): List<PhoneNumber>? {
            return phones
        }
    }
}
