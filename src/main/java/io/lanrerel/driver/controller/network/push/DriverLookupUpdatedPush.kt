package io.lanrerel.driver.controller.network.push

import android.content.Context
import com.zalretro.network.callback.Payload
import com.zalretro.network.callback.ResponseHandler
import io.lanrerel.driver.controller.network.Endpoint
import java.lang.reflect.Type

/**
 * Listener for the push the server sends when a ride offer changes (taken back or answered
 * elsewhere); the app only needs to know that it happened.
 */
abstract class DriverLookupUpdatedPush(context: Context) :
        ResponseHandler<DriverLookupUpdatedPush.Parameters>(context, Endpoint.LOOKUP_UPDATED.method, null) {

    /**
     * The class the push body is parsed into; Parameters declares no fields of its own, so only
     * the arrival of the push carries meaning.
     */
    override fun getResponseType(): Type = Parameters::class.java

    override fun dispatchResult(result: Parameters?) {
        onReceived(result)
    }

    /**
     * Parameters can be null, so receivers should not read anything from it.
     */
    abstract fun onReceived(parameters: Parameters?)

    class Parameters : Payload()
}
