/*
 * Signs a driver in, then reloads the driver profile before telling the caller. login hashes the
 * password and sends a SignInRequest. On success, notifySuccess saves the access token and runs a
 * DriverFetchController, and the caller's onResult gets the sign-in response only once that
 * MeRequest succeeds. Failures in either step go through notifyError.
 */
package io.lanrerel.driver.controller.login

import android.content.Context

import com.zalretro.network.exception.NetworkException

import io.lanrerel.security.KeyHasher
import io.lanrerel.driver.controller.cache.RequestController
import io.lanrerel.driver.controller.driver.DriverFetchController
import io.lanrerel.driver.controller.network.auth.SignInRequest
import io.lanrerel.driver.controller.network.user.MeRequest
import io.lanrerel.driver.model.dao.ApplicationStateDAO

class LoginController(context: Context?, private val callback: SignInRequest.Delegate?) : RequestController<SignInRequest, SignInRequest.Response>(context) {

    fun login(email: String, password: String) {
        context?.let { context ->
            attachView()
            // The password is sent only in its KeyHasher form, never as typed.
            val hashed: String = KeyHasher.hash(password)
            SignInRequest.Parameters().also { params ->
                params.email = email
                params.password = hashed
                deliver(SignInRequest(context, params, listener))
            }
        }
    }

    fun getDelegate(): SignInRequest.Delegate? {
        return callback
    }

    private val listener: SignInRequest.Delegate = object : SignInRequest.Delegate() {

        override fun onResult(responseData: SignInRequest.Response?) {
            notifySuccess(responseData)
        }

        override fun onError(e: NetworkException?): Boolean {
            return notifyError(e)
        }
    }

    // Stores the new access token, then reloads the driver before reporting success
    private fun notifySuccess(response: SignInRequest.Response?) {
        val serverSession = ApplicationStateDAO.serverSession
        serverSession.accessToken = response?.accessToken
        ApplicationStateDAO.setServerSession(serverSession)

        // This local delegate shadows the callback field. Its onResult ignores the MeRequest data
        // because DriverFetchController has already cached the driver.
        val callback = object : MeRequest.Delegate() {
            override fun onResult(responseData: MeRequest.Response?) {
                detachView()
                getDelegate()?.onResult(response)
            }

            override fun onError(e: NetworkException?): Boolean {
                notifyError(e)
                // The Boolean from notifyError is dropped here; the base Delegate's onError gives
                // the return value.
                return super.onError(e)
            }
        }

        DriverFetchController(context, callback).fetchDriver()
    }

    private fun notifyError(e: NetworkException?): Boolean {
        detachView()
        // Returns false, meaning unhandled, when no callback is set.
        return callback?.onError(e) ?: false
    }
}
