/*
 * Maps a group's state to the action ids it accepts: one id in most states, and two in
 * DRIVER_ARRIVED. A null state or any unlisted state allows nothing. For example, WAITING with id
 * 1 gives true, and ON_BOARD with id 3 gives false.
 */
package io.lanrerel.driver.controller.journey.dispatch

import io.lanrerel.driver.model.model.journey.JourneyPassengerGroup
import io.lanrerel.driver.model.model.journey.JourneyPassengerGroup.PassengerGroupState

object JourneyStateRules {
    fun isActionAllowed(group: JourneyPassengerGroup, actionId: Long): Boolean {
        val state = group.state ?: return false
        return when (state) {
            // arrive
            PassengerGroupState.ARRIVING, PassengerGroupState.WAITING -> actionId == 1L
            // pickup or no-show
            PassengerGroupState.DRIVER_ARRIVED -> actionId == 3L || actionId == 2L
            // drop-off
            PassengerGroupState.ON_BOARD -> actionId == 4L
            else -> false
        }
    }
}
