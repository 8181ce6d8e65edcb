/*
 * Implemented by PassengerActionDispatcher to hear each request task's outcome, keyed by group and
 * action id.
 */
package io.lanrerel.driver.controller.journey.dispatch.task

import io.lanrerel.driver.model.model.journey.JourneyPassengerGroup

interface TaskCallback {
    fun onTaskDone(group: JourneyPassengerGroup, actionId: Long)
    fun onTaskError(
        group: JourneyPassengerGroup,
        actionId: Long,
        e: Exception?
    ): Boolean
}
