/*
 * Loads the current driver with a MeRequest, caches it in ApplicationStateDAO with its partner
 * attached, then hands the response or error on to the optional callback. fetchDriver starts each
 * request, and the shared listener handles every answer.
 */
package io.lanrerel.driver.controller.driver

import android.content.Context

import com.zalretro.network.exception.NetworkException

import io.lanrerel.driver.controller.cache.RequestController
import io.lanrerel.driver.controller.network.user.MeRequest
import io.lanrerel.driver.model.dao.ApplicationStateDAO

class DriverFetchController(context: Context?, val callback: MeRequest.Delegate?) :
        RequestController<MeRequest, MeRequest.Response>(context) {

    fun fetchDriver() {
        context?.let { context ->
            MeRequest.Parameters().also { p ->
                deliver(MeRequest(context, p, listener))
            }
        }
    }

    private val listener = object : MeRequest.Delegate() {
        override fun onResult(responseData: MeRequest.Response?) {
            // If the response has no user, nothing is cached, but the callback below still gets
            // the response.
            responseData?.user?.let { driver ->
                driver.partner = responseData.partner
                ApplicationStateDAO.setDriver(driver)
            }

            detachView()
            callback?.onResult(responseData)
        }

        override fun onError(e: NetworkException?): Boolean {
            detachView()
            return callback?.onError(e) ?: false
        }
    }
}
