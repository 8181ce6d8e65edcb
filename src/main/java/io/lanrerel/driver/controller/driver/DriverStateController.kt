/*
 * Sends a new driver state to the server and, only after the server accepts it, writes that state
 * into the cached driver. Each updateState call builds its own listener that captures the
 * requested state. Results and errors are passed on through getDelegate.
 */
package io.lanrerel.driver.controller.driver

import android.content.Context

import com.zalretro.network.exception.NetworkException

import io.lanrerel.driver.controller.cache.RequestController
import io.lanrerel.driver.controller.network.user.UpdateStateRequest
import io.lanrerel.driver.model.dao.ApplicationStateDAO
import io.lanrerel.driver.model.model.user.DriverState

class DriverStateController(context: Context?, private val callback: UpdateStateRequest.Delegate?) :
        RequestController<UpdateStateRequest, UpdateStateRequest.Response>(context) {

    fun updateState(state: DriverState) {
        context?.let { context ->
            UpdateStateRequest.Parameters().also { p ->
                p.state = state
                val listener = object : UpdateStateRequest.Delegate() {
                    override fun onResult(responseData: UpdateStateRequest.Response?) {
                        // The cache changes only on success and only if a driver is already
                        // stored, so a failed request leaves the old state in place.
                        ApplicationStateDAO.driver?.let { driver ->
                            driver.state = state
                            ApplicationStateDAO.setDriver(driver)
                        }
                        getDelegate()?.onResult(responseData)
                        detachView()
                    }

                    override fun onError(e: NetworkException?): Boolean {
                        detachView()
                        // Without a delegate, the base Delegate's onError decides the return
                        // value.
                        return getDelegate()?.onError(e) ?: super.onError(e)
                    }
                }
                deliver(UpdateStateRequest(context, p, listener))
            }
        }
    }

    fun getDelegate(): UpdateStateRequest.Delegate? {
        return callback
    }
}
