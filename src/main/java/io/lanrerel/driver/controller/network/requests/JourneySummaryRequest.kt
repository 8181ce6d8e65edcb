/*
 * Fetches a journey summary from JOURNEY_SUMMARY and hands it to a JourneySummaryDelegate. The
 * decoded body carries the journey details and a list of pay-ins, and isSucceeded derives a
 * payment outcome from them. onReceivedException sorts failures: one specific error response is
 * reported through onJourneyNotFound, and every other exception goes to onException.
 */
package io.lanrerel.driver.controller.network.requests

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.zalretro.network.callback.Callback
import com.zalretro.network.callback.Payload
import com.zalretro.network.callback.ResponseData
import com.zalretro.network.exception.NetworkException
import com.zalretro.network.exception.ResponseErrorException
import com.zalretro.network.message.Response
import io.lanrerel.driver.controller.network.BaseNetworkRequest
import io.lanrerel.driver.controller.network.Endpoint
import io.lanrerel.driver.model.model.journey.JourneyDetails
import io.lanrerel.driver.model.model.payment.PaymentIn
import java.lang.reflect.Type

class JourneySummaryRequest(
    context: Context,
    requestParameters: JourneySummaryParameters,
    requestDelegate: JourneySummaryDelegate,
) : BaseNetworkRequest<JourneySummaryRequest.JourneySummaryParameters, ResponseData, JourneySummaryRequest.JourneySummaryDelegate>(context, Endpoint.JOURNEY_SUMMARY, requestParameters, requestDelegate) {


    override fun onReceivedResponse(response: Response, data: ResponseData) {
        handleResponse(response, data as JourneySummaryResponse)
    }

    override fun getResponseDataType(): Type {
        return object : TypeToken<JourneySummaryResponse>() {}.type
    }

    protected fun handleResponse(response: Response, data: JourneySummaryResponse?) {
        if (data != null) {
            delegate?.onResponse(data)
        }
    }

    override fun onReceivedException(exception: NetworkException): Boolean {
        // Only ResponseErrorException carries a response with error fields; every other exception
        // goes straight to onException.
        if (exception is ResponseErrorException) {
            val response = exception.response
            // HTTP 404 with error number 3006 means the journey does not exist
            if (response != null && response.errgr == 404 && response.errno == 3006) {
                delegate?.onJourneyNotFound()
                // Returning true here keeps the not-found case away from onException.
                return true
            }
        }
        return delegate?.onException(exception) ?: false
    }

    class JourneySummaryParameters : Payload()


    class JourneySummaryResponse: ResponseData {
        @SerializedName("journey")
        val journey: JourneyDetails? = null

        @SerializedName("payins")
        val payins: List<PaymentIn>? = null

        /**
         * Computed once on first read, without synchronization, so concurrent first reads are not
         * guarded. Only the first pay-in counts: [SUCCESS, FAILED] gives true, while null, an
         * empty list or [FAILED, SUCCESS] gives false.
         */
        val isSucceeded: Boolean by lazy(LazyThreadSafetyMode.NONE) {
            payins != null && payins.isNotEmpty()
                    && (payins[0].status == PaymentIn.PaymentStatus.SUCCESS)
        }
    }

    abstract class JourneySummaryDelegate : Callback() {
        abstract fun onResponse(response: JourneySummaryResponse)

        /**
         * Abstract, so every delegate must handle the not-found case; it receives no response
         * body.
         */
        abstract fun onJourneyNotFound()

        open fun onException(exception: NetworkException?): Boolean {
            return false
        }
    }

}
