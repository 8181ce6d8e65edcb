/*
 * Requests the current driver lookup from the LOOKUP_GET_CURRENT endpoint without request fields
 * and hands it to a LookupGetCurrentDelegate. The body is decoded into LookupGetCurrentResponse,
 * narrowed in onReceivedResponse and forwarded by handleResponse only when non-null. Exceptions go
 * to onError, and false is returned when no delegate is set.
 */
package io.lanrerel.driver.controller.network.requests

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
import io.lanrerel.driver.model.model.DriverLookup
import java.lang.reflect.Type

class LookupGetCurrentRequest(
    context: Context,
    parameters: LookupGetCurrentParams,
    delegate: LookupGetCurrentDelegate
) : BaseNetworkRequest<LookupGetCurrentRequest.LookupGetCurrentParams, ResponseData, LookupGetCurrentRequest.LookupGetCurrentDelegate>(context, Endpoint.LOOKUP_GET_CURRENT, parameters, delegate) {

    override fun onReceivedResponse(response: Response?, data: ResponseData?) {
        // Null passes the nullable cast; a ResponseData of another subclass throws
        // ClassCastException.
        handleResponse(response, data as LookupGetCurrentResponse?)
    }

    override fun getResponseDataType(): Type {
        return object : TypeToken<LookupGetCurrentResponse>() {}.type
    }

    /**
     * A null body produces no callback of any kind.
     */
    protected fun handleResponse(response: Response?, data: LookupGetCurrentResponse?) {
        if (data != null) {
            delegate?.onSuccess(data)
        }
    }

    override fun onReceivedException(exception: NetworkException?): Boolean {
        return delegate?.onError(exception) ?: false
    }

    class LookupGetCurrentParams : Payload()

    abstract class LookupGetCurrentDelegate : Callback() {
        abstract fun onSuccess(data: LookupGetCurrentResponse)

        open fun onError(exception: NetworkException?): Boolean {
            return false
        }
    }

    /**
     * The property name differs from the JSON key, so only the annotation ties them; keep it when
     * renaming the property.
     */
    class LookupGetCurrentResponse : ResponseData {
        @SerializedName("driver_lookup")
        val lookup: DriverLookup? = null
    }
}
