/*
 * Sends one LocationUpdate, wrapped under the key metadata, to REPORT_FAKE_GPS and passes the
 * outcome to a ReportFakeGpsDelegate. The response has no fields, so onResponse only marks that a
 * body was decoded. Every exception goes to onException, which returns false unless a delegate
 * overrides it.
 */
package io.lanrerel.driver.controller.network.tracking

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
import io.lanrerel.driver.model.model.location.LocationUpdate
import java.lang.reflect.Type

class ReportFakeGpsRequest(
    context: Context,
    requestParameters: ReportFakeGpsParameters,
    requestDelegate: ReportFakeGpsDelegate
) : BaseNetworkRequest<ReportFakeGpsRequest.ReportFakeGpsParameters, ResponseData, ReportFakeGpsRequest.ReportFakeGpsDelegate>(context, Endpoint.REPORT_FAKE_GPS, requestParameters, requestDelegate) {

    override fun onReceivedResponse(response: Response, data: ResponseData) {
        // Casts to the type from getResponseDataType; the body is expected to have been decoded as
        // exactly that type.
        handleResponse(response, data as ReportFakeGpsResponse)
    }

    override fun getResponseDataType(): Type {
        return object : TypeToken<ReportFakeGpsResponse>() {}.type
    }

    protected fun handleResponse(response: Response, data: ReportFakeGpsResponse?) {
        if (data != null) {
            delegate?.onResponse(data)
        }
    }

    override fun onReceivedException(exception: NetworkException): Boolean {
        return delegate?.onException(exception) ?: false
    }

    /**
     * The update is fixed at construction, and there is no setter to change it afterwards.
     */
    class ReportFakeGpsParameters(metadata: LocationUpdate): Payload() {
        @SerializedName("metadata")
        private val metadata = metadata
    }


    class ReportFakeGpsResponse: ResponseData

    abstract class ReportFakeGpsDelegate : Callback() {
        abstract fun onResponse(response: ReportFakeGpsResponse)
        open fun onException(exception: NetworkException?): Boolean {
            return false
        }
    }

}
