/*
 * Sends an action and a lookup id to LOOKUP_RESPOND and reports back through a
 * LookupRespondDelegate. The caller fills LookupRespondParameters through its setters, and fields
 * left unset stay null. Both values are serialized under the names in their annotations. A decoded
 * body goes to onResponse, and every exception goes unchanged to onException, whose default
 * returns false.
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
import java.lang.reflect.Type

class LookupRespondRequest(
    context: Context,
    requestParameters: LookupRespondParameters,
    requestDelegate: LookupRespondDelegate
) : BaseNetworkRequest<LookupRespondRequest.LookupRespondParameters, ResponseData, LookupRespondRequest.LookupRespondDelegate>(context, Endpoint.LOOKUP_RESPOND, requestParameters, requestDelegate) {

    override fun onReceivedResponse(response: Response, data: ResponseData) {
        // The cast relies on the body having been decoded as the type that getResponseDataType
        // returns.
        handleResponse(response, data as LookupRespondResponse)
    }

    override fun getResponseDataType(): Type {
        return object : TypeToken<LookupRespondResponse>() {}.type
    }

    protected fun handleResponse(response: Response, data: LookupRespondResponse?) {
        // LookupRespondResponse has no fields, so onResponse only tells the delegate that a body
        // arrived.
        if (data != null) {
            delegate?.onResponse(data)
        }
    }

    override fun onReceivedException(exception: NetworkException): Boolean {
        // There are no special error cases here: the delegate decides, and false is returned when
        // there is no delegate.
        return delegate?.onException(exception) ?: false
    }

    class LookupRespondParameters : Payload() {

        @SerializedName("action")
        private var action: String? = null

        @SerializedName("driver_lookup_id")
        private var lookupId: String? = null

        fun setLookupId(lookupId: String?) {
            this.lookupId = lookupId
        }

        fun setAction(action: String?) {
            this.action = action
        }
    }


    class LookupRespondResponse: ResponseData

    abstract class LookupRespondDelegate : Callback() {
        abstract fun onResponse(response: LookupRespondResponse)
        open fun onException(exception: NetworkException?): Boolean {
            return false
        }
    }

}
