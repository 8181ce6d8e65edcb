/*
 * Ends the current journey when signing out: on start it fires a JourneyCancel request, then
 * closes the controller once that request answers, with either a response or an exception. It has
 * no view contract and no menu.
 */
package io.lanrerel.driver.controller.journey2

import android.content.Context
import com.zalretro.common.view.fragment.ContentFragment
import com.zalretro.network.exception.NetworkException
import io.lanrerel.driver.controller.network.requests.JourneyEndRequest
import io.lanrerel.driver.controller.request.JourneyCancel
import io.lanrerel.driver.ui.fragment.MainFragment

class SignOutController(mainFragment: MainFragment) : JourneyController(mainFragment) {

    override fun onStart() {
        super.onStart()
        val context = mainFragment.activity as Context
        JourneyCancel(context, SignOutCallback()).load()
    }

    override fun hasMenu(): Boolean {
        return false
    }

    override fun getViewContract(): ContentFragment? {
        return null
    }

    private fun finish() {
        closeController()
    }

    private inner class SignOutCallback : JourneyEndRequest.JourneyEndDelegate() {
        override fun onResponse(response: JourneyEndRequest.JourneyEndResponse?) {
            finish()
        }

        /**
         * Errors are neither retried nor shown; the step closes as on success.
         */
        override fun onException(e: NetworkException?): Boolean {

            finish()
            return true
        }

    }
}
