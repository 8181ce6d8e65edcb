/*
 * Uploads a batch of TrackedLocation values to UPDATE_LOCATIONS and reports back through an
 * UpdateLocationsDelegate. Both callbacks receive the same list that was sent, read back from
 * requestParameters, so the delegate knows which batch succeeded or failed. The list is fixed when
 * the parameters are built, and the response itself has no fields.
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
import io.lanrerel.driver.model.model.location.TrackedLocation
import java.lang.reflect.Type

class UpdateLocationsRequest(
    context: Context,
    requestParameters: UpdateLocationsParameters,
    requestDelegate: UpdateLocationsDelegate
) : BaseNetworkRequest<UpdateLocationsRequest.UpdateLocationsParameters, ResponseData, UpdateLocationsRequest.UpdateLocationsDelegate>(context, Endpoint.UPDATE_LOCATIONS, requestParameters, requestDelegate) {

    override fun onReceivedResponse(response: Response, data: ResponseData) {
        handleResponse(response, data as UpdateLocationsResponse)
    }

    override fun getResponseDataType(): Type {
        return object : TypeToken<UpdateLocationsResponse>() {}.type
    }

    /**
     * A null body produces no callback. If the parameters are null, an empty list is passed.
     */
    protected fun handleResponse(response: Response, data: UpdateLocationsResponse?) {
        if (data != null) {
            delegate?.onResponse(
                requestParameters?.locations ?: ArrayList(),
                data
            )
        }
    }

    override fun onReceivedException(exception: NetworkException): Boolean {
        // Exceptions get the same batch as successes, so a failed upload of three points hands
        // those three points to onException along with the error.
        return delegate?.onException(
            requestParameters?.locations ?: ArrayList(),
            exception
        ) ?: false
    }

    class UpdateLocationsParameters(locations: List<TrackedLocation>): Payload() {
        /**
         * Public so the request can read the batch back for its callbacks; it is serialized as
         * locations.
         */
        @SerializedName("locations")
        val locations = locations
    }


    class UpdateLocationsResponse: ResponseData

    abstract class UpdateLocationsDelegate : Callback() {
        /**
         * The list is the one that was sent, not data from the server, since the response has no
         * fields.
         */
        abstract fun onResponse(locationUpdates: List<TrackedLocation>, response: UpdateLocationsResponse)
        open fun onException(locationUpdates: List<TrackedLocation>, exception: NetworkException?): Boolean {
            return false
        }
    }

}
