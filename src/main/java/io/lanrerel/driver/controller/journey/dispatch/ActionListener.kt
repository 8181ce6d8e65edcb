/*
 * Implemented by the owner of a dispatcher: canStart can veto an action before its request starts,
 * and the other two callbacks report each outcome by group and action id.
 */
package io.lanrerel.driver.controller.journey.dispatch

import io.lanrerel.driver.model.model.journey.JourneyPassengerGroup

interface ActionListener {
    fun canStart(group: JourneyPassengerGroup?, actionId: Long): Boolean
    fun onActionError(
        group: JourneyPassengerGroup?,
        actionId: Long,
        e: Exception?
    ): Boolean

    fun onActionDone(group: JourneyPassengerGroup?, actionId: Long)
}
