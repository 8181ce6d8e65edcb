/*
 * Fetches votings from the VOTING_GET endpoint without request fields and passes them to a
 * VotingGetDelegate. The body is decoded into VotingGetResponse through the type token, narrowed
 * in onReceivedResponse and forwarded by handleResponse only when non-null. Exceptions go to
 * onError, and false is returned when no delegate is set.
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
import io.lanrerel.driver.model.model.user.Passenger
import java.lang.reflect.Type

class VotingGetRequest(
    context: Context,
    parameters: VotingGetParams,
    delegate: VotingGetDelegate
) : BaseNetworkRequest<VotingGetRequest.VotingGetParams, ResponseData, VotingGetRequest.VotingGetDelegate>(context, Endpoint.VOTING_GET, parameters, delegate) {

    override fun onReceivedResponse(response: Response?, data: ResponseData?) {
        // Null passes the nullable cast; a ResponseData of another subclass throws
        // ClassCastException.
        handleResponse(response, data as VotingGetResponse?)
    }

    override fun getResponseDataType(): Type {
        return object : TypeToken<VotingGetResponse>() {}.type
    }

    /**
     * A null body produces no callback, so the delegate cannot tell it apart from a call still
     * running.
     */
    protected fun handleResponse(response: Response?, data: VotingGetResponse?) {
        if (data != null) {
            delegate?.onSuccess(data)
        }
    }

    override fun onReceivedException(exception: NetworkException?): Boolean {
        return delegate?.onError(exception) ?: false
    }

    class VotingGetParams : Payload()

    abstract class VotingGetDelegate : Callback() {
        abstract fun onSuccess(data: VotingGetResponse)

        open fun onError(exception: NetworkException?): Boolean {
            return false
        }
    }

    class VotingGetResponse : ResponseData {
        /**
         * Nullable and possibly empty, so callers must handle both a missing list and a list with
         * no entries.
         */
        @SerializedName("votings")
        val votings: List<Passenger>? = null
    }
}
