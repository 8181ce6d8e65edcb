/*
 * Fetches app configuration from the CONFIG endpoint and hands the decoded result to a
 * ConfigDelegate. The request sends a hash in ConfigParams, and the response body is decoded into
 * ConfigResponse through the Gson type token. onReceivedResponse narrows the data to that type
 * before handleResponse forwards it. Failures go to the delegate's onError, and its Boolean is
 * returned unchanged.
 */
package io.lanrerel.driver.controller.network.config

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
import io.lanrerel.driver.model.model.config.AppConfig
import java.lang.reflect.Type
import java.util.Date

class ConfigRequest(
    context: Context,
    parameters: ConfigParams,
    delegate: ConfigDelegate
) : BaseNetworkRequest<ConfigRequest.ConfigParams, ResponseData, ConfigRequest.ConfigDelegate>(context, Endpoint.CONFIG, parameters, delegate) {

    /**
     * The cast is to a nullable type, so a null body passes through, but a non-null ResponseData
     * of another class throws ClassCastException here.
     */
    override fun onReceivedResponse(response: Response?, data: ResponseData?) {
        handleResponse(response, data as ConfigResponse?)
    }

    override fun getResponseDataType(): Type {
        return object : TypeToken<ConfigResponse>() {}.type
    }

    /**
     * A null body produces no callback at all, so the delegate hears nothing for a successful
     * response without data.
     */
    protected fun handleResponse(response: Response?, data: ConfigResponse?) {
        if (data != null) {
            delegate?.onSuccess(data)
        }
    }

    override fun onReceivedException(exception: NetworkException?): Boolean {
        // With no delegate set this returns false, the same value the default onError gives.
        return delegate?.onError(exception) ?: false
    }

    class ConfigParams : Payload() {
        @SerializedName("hash")
        var hash: String? = null
    }

    abstract class ConfigDelegate : Callback() {
        abstract fun onSuccess(data: ConfigResponse)

        open fun onError(exception: NetworkException?): Boolean {
            return false
        }
    }

    class ConfigResponse : ResponseData {
        @SerializedName("hash")
        val hash: String? = null

        @SerializedName("server_time")
        val serverTime: Date? = null

        @SerializedName("config")
        val config: AppConfig? = null
    }
}
