/*
 * Decodes a server push that arrives on the given endpoint's method into a Response and hands it
 * to onReceived. The created and updated journey pushes differ only in the endpoint they pass.
 */
package io.lanrerel.driver.controller.network.push

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.zalretro.network.callback.Payload
import com.zalretro.network.callback.ResponseHandler
import io.lanrerel.driver.controller.network.Endpoint
import io.lanrerel.driver.model.model.journey.Journey
import java.lang.reflect.Type

/**
 * Listener for a push that carries the driver's journey.
 */
abstract class JourneyPush(context: Context, endpoint: Endpoint) :
        ResponseHandler<JourneyPush.Response>(context, endpoint.method, null) {

    override fun getResponseType(): Type = Response::class.java

    override fun dispatchResult(result: Response?) {
        onReceived(result)
    }

    abstract fun onReceived(response: Response?)

    /**
     * Gson fills journey from the push's "journey" field. It stays null when that field is absent.
     */
    class Response : Payload() {
        @SerializedName("journey")
        var journey: Journey? = null
    }
}
