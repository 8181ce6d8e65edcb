/*
 * Request task for action 4 (drop-off). run loads the group through PassengerGroupStart with a
 * JourneyDropoffDelegate. That delegate's success becomes notifySuccess and its error becomes
 * notifyFailure, so the dispatcher sees the result tagged with id 4, and the error's boolean
 * result comes from the callback chain.
 */
package io.lanrerel.driver.controller.journey.dispatch.task

import android.content.Context
import com.zalretro.network.exception.NetworkException
import io.lanrerel.driver.controller.network.requests.JourneyDropoffRequest
import io.lanrerel.driver.controller.request.PassengerGroupStart
import io.lanrerel.driver.model.model.journey.JourneyPassengerGroup

class DropoffRequestTask(
    context: Context?,
    group: JourneyPassengerGroup,
    callback: TaskCallback?
) : RequestTask(4L, context, group, callback) {

    private val listener: JourneyDropoffRequest.JourneyDropoffDelegate = object : JourneyDropoffRequest.JourneyDropoffDelegate() {
        override fun onSuccess(responseData: JourneyDropoffRequest.JourneyDropoffResponse?) {

            notifySuccess()
        }

        override fun onError(e: NetworkException?): Boolean {
            return notifyFailure(e)
        }
    }

    override fun run() {
        PassengerGroupStart(context, listener).load(group)
    }
}
