/*
 * Fetches a passenger group's phone numbers through RequestController and relays the outcome to an
 * optional outside delegate. fetchPhoneNumbers calls attachView before delivering the request. The
 * internal responseListener calls detachView on success or on a network failure before forwarding
 * the result.
 */
package com.zalretro.passenger.presenter

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.network.GetPassengerPhonesRequest
import io.lanrerel.driver.controller.cache.RequestController
import io.lanrerel.driver.model.model.journey.JourneyPassengerGroup

class PassengerPhoneController(context: Context?, val delegate: GetPassengerPhonesRequest.ResponseDelegate?) : RequestController<GetPassengerPhonesRequest, GetPassengerPhonesRequest.PhonesResponse>(context) {

    private val responseListener = object : GetPassengerPhonesRequest.ResponseDelegate() {
        override fun onResponse(responseData: GetPassengerPhonesRequest.PhonesResponse) {
            detachView()
            this@PassengerPhoneController.delegate?.onResponse(responseData)
        }

        override fun onNetworkException(e: NetworkException?): Boolean {
            detachView()
            // With no outside delegate, this falls back to the base default of false.
            return this@PassengerPhoneController.delegate?.onNetworkException(e) ?: super.onNetworkException(e)
        }
    }

    fun fetchPhoneNumbers(group: JourneyPassengerGroup?) {
        attachView()

        val parameters = GetPassengerPhonesRequest.RequestParams().apply {
            // A null group leaves the id null in the request.
            setPassengerGroupId(group?.id)
        }

        val request = GetPassengerPhonesRequest(context, parameters, responseListener)
        deliver(request)
    }
}
