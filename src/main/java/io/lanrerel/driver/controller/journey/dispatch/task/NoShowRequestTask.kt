/*
 * Request task for action 2 (no-show). run loads the group through PassengerGroupNoShow with a
 * JourneyNoshowDelegate. That delegate's success becomes notifySuccess and its error becomes
 * notifyFailure, so the dispatcher sees the result tagged with id 2, and the error's result comes
 * from the callback chain.
 */
package io.lanrerel.driver.controller.journey.dispatch.task

import android.content.Context
import com.zalretro.network.exception.NetworkException
import io.lanrerel.driver.controller.network.requests.JourneyNoshowRequest
import io.lanrerel.driver.controller.request.PassengerGroupNoShow
import io.lanrerel.driver.model.model.journey.JourneyPassengerGroup

class NoShowRequestTask(
    context: Context?,
    group: JourneyPassengerGroup,
    callback: TaskCallback?
) : RequestTask(2L, context, group, callback) {
    private val listener: JourneyNoshowRequest.JourneyNoshowDelegate = object : JourneyNoshowRequest.JourneyNoshowDelegate() {

        override fun onSuccess(bundle: JourneyNoshowRequest.JourneyNoshowResponse) {
            notifySuccess()
        }

        override fun onError(e: NetworkException?): Boolean {
            return notifyFailure(e)
        }
    }

    override fun run() {
        PassengerGroupNoShow(context, listener).load(group)
    }
}
