/*
 * Base class for the driver app's API requests, adding app-wide error handling on top of
 * ApiRequest. Each request is built from an Endpoint whose method string becomes the request
 * method, and every subclass gets version 1.0. Not-authorized errors show a toast and log the app
 * out. Other unhandled errors first go through handleResponseError, which can redirect to the
 * splash screen, and only otherwise are shown on the request's activity.
 */
package io.lanrerel.driver.controller.network

import android.content.Context
import android.os.Looper
import com.zalretro.network.callback.Callback
import com.zalretro.network.callback.Payload
import com.zalretro.network.callback.ResponseData
import com.zalretro.network.exception.NetworkException
import com.zalretro.network.exception.ResponseErrorException
import com.zalretro.network.message.ApiRequest
import com.oga.driver.R
import io.lanrerel.driver.Logger
import io.lanrerel.driver.app.SplytApplication
import io.lanrerel.driver.helpers.ToastHelper
import io.lanrerel.driver.model.config.DebugSettings
import io.lanrerel.driver.ui.activity.BaseActivity

abstract class BaseNetworkRequest<P : Payload, RD : ResponseData, L : Callback>(
        context: Context?,
        looper: Looper?,
        endpoint: Endpoint,
        payload: P,
        callback: L?
) : ApiRequest<P, RD, L>(
        context,
        looper,
        endpoint.method,
        payload,
        callback
) {
    init {
        version = "1.0"
    }

    constructor(context: Context?, endpoint: Endpoint, payload: P, callback: L?) :
            this(context, null, endpoint, payload, callback)

    override fun onPreCallback() {
        super.onPreCallback()
        if (DebugSettings.isDebugEnabled) {
            // This only logs, and only for journey summary requests while debug settings are
            // enabled.
            if (Endpoint.JOURNEY_SUMMARY.method == method) {
                Logger.logInfo(Endpoint.JOURNEY_SUMMARY.method)
            }
        }
    }

    override fun onNotAuthorizedException(ex: NetworkException) {
        // Try to log the app out.
        ToastHelper.showShort(R.string.dialog_system_not_authorized)
        SplytApplication.application.logout()
    }

    override fun onUnhandledException(ex: NetworkException) {
        // If the error handler didn't handle the exception, show it on the current activity.
        if (!handleResponseError(ex)) {
            val ctx = context
            // Only a BaseActivity can show the error, and a finishing one is skipped, so with any
            // other context the error is not shown.
            if (ctx is BaseActivity && !ctx.isFinishing) {
                ctx.showNetworkError(ex)
            }
        }
    }

    override fun onI18nShowException(ex: NetworkException): Boolean {
        return false
    }

    companion object {
        // Server error numbers that send the app back to the splash screen.
        private fun handleResponseError(ex: NetworkException): Boolean {
            var handled = true
            if (ex is ResponseErrorException) {
                val response = ex.response

                if (response != null) {
                    // Example: a ResponseErrorException whose response has errorNumber 1008 shows
                    // the invalid-state toast, opens the splash screen and returns true.
                    // errorNumber 500 returns false, so the error goes on to the activity, as does
                    // any exception without a response.
                    when (response.errorNumber) {
                        404 -> SplytApplication.application.openSplashScreen()
                        1008 -> {
                            ToastHelper.showShort(R.string.dialog_system_invalid_state)
                            SplytApplication.application.openSplashScreen()
                        }
                        else -> handled = false
                    }
                    return handled
                }
            }

            return false
        }
    }
}
