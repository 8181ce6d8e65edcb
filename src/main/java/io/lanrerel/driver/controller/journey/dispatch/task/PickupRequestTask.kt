/*
 * Request task for action 3 (pickup). run loads the group through PassengerGroupCancel with a
 * JourneyPickupDelegate. That delegate's success becomes notifySuccess and its error becomes
 * notifyFailure, so the dispatcher sees the result tagged with id 3, and the error's result comes
 * from the callback chain.
 */
package io.lanrerel.driver.controller.journey.dispatch.task

import android.content.Context
import com.zalretro.network.exception.NetworkException
import io.lanrerel.driver.controller.network.requests.JourneyPickupRequest
import io.lanrerel.driver.controller.request.PassengerGroupCancel
import io.lanrerel.driver.model.model.journey.JourneyPassengerGroup

class PickupRequestTask(
    context: Context?,
    group: JourneyPassengerGroup,
    callback: TaskCallback?
) : RequestTask(3L, context, group, callback) {
    private val listener: JourneyPickupRequest.JourneyPickupDelegate = object : JourneyPickupRequest.JourneyPickupDelegate() {
        override fun onSuccess(responseData: JourneyPickupRequest.JourneyPickupResponse?) {

            notifySuccess()
        }

        override fun onError(e: NetworkException?): Boolean {
            return notifyFailure(e)
        }
    }

    override fun run() {
        PassengerGroupCancel(context, listener).load(group)
    }
}
