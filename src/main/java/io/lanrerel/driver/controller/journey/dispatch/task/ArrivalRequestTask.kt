/*
 * Request task for action 1 (arrive). run loads the group through PassengerGroupBoard with a
 * JourneyArrivedDelegate. That delegate's success becomes notifySuccess and its error becomes
 * notifyFailure, so the dispatcher sees the result tagged with id 1, and the error's boolean
 * result comes from the callback chain.
 */
package io.lanrerel.driver.controller.journey.dispatch.task

import android.content.Context
import com.zalretro.network.exception.NetworkException
import io.lanrerel.driver.controller.network.requests.JourneyArrivedRequest
import io.lanrerel.driver.controller.request.PassengerGroupBoard
import io.lanrerel.driver.model.model.journey.JourneyPassengerGroup

class ArrivalRequestTask(
    context: Context?,
    group: JourneyPassengerGroup,
    callback: TaskCallback?
) : RequestTask(1L, context, group, callback) {
    private val listener: JourneyArrivedRequest.JourneyArrivedDelegate = object : JourneyArrivedRequest.JourneyArrivedDelegate() {

        override fun onSuccess(responseData: JourneyArrivedRequest.JourneyArrivedResponse?) {
            notifySuccess()
        }

        override fun onError(e: NetworkException?): Boolean {
            return notifyFailure(e)
        }
    }

    override fun run() {
        PassengerGroupBoard(context, listener).load(group)
    }
}
