/*
 * Reports a passenger group as a no-show with a JourneyNoshowRequest. On success it marks that
 * group NO_SHOW in JourneyStateDAO and forwards the result to an optional delegate. Each load
 * builds its own handler holding the group id, so overlapping calls each mark their own group.
 */
package io.lanrerel.driver.controller.request

import android.content.Context
import com.zalretro.network.exception.NetworkException
import io.lanrerel.driver.controller.cache.RequestController
import io.lanrerel.driver.controller.network.requests.JourneyNoshowRequest
import io.lanrerel.driver.model.dao.JourneyStateDAO
import io.lanrerel.driver.model.model.journey.JourneyPassengerGroup

class PassengerGroupNoShow(context: Context?, val delegate: JourneyNoshowRequest.JourneyNoshowDelegate?) : RequestController<JourneyNoshowRequest, JourneyNoshowRequest.JourneyNoshowResponse>(context) {

    fun load(group: JourneyPassengerGroup) {
        if (context != null) {
            val params = JourneyNoshowRequest.JourneyNoshowParams()
            params.passengerGroupId = group.id
            // The id is captured here because the success callback needs it and does not take it
            // from the response.
            val handler = NoShowResponseHandler(params.passengerGroupId)
            deliver(JourneyNoshowRequest(context, params, handler))
        }
    }

    /**
     * An inner class so it can reach detachView and the outer delegate.
     */
    private inner class NoShowResponseHandler(private val groupId: String?) : JourneyNoshowRequest.JourneyNoshowDelegate() {
        override fun onSuccess(response: JourneyNoshowRequest.JourneyNoshowResponse) {
            detachView()
            // State is changed by group id, not by storing a returned journey as the other group
            // requests do.
            JourneyStateDAO.markGroupAsState(groupId, JourneyPassengerGroup.PassengerGroupState.NO_SHOW)
            delegate?.onSuccess(response)
        }

        override fun onError(e: NetworkException?): Boolean {
            detachView()
            // Without a delegate, the base delegate's default result is returned.
            return delegate?.onError(e) ?: super.onError(e)
        }
    }
}
