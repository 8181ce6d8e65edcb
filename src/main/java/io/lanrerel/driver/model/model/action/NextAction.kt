/*
 * Bundles a journey's next action with the passenger group it refers to and that group's stop
 * point. The factory reads the action from the journey, looks up the group by the action's id, and
 * then asks ActionLocations for the stop point.
 */
package io.lanrerel.driver.model.model.action

import com.zalretro.common.model.Geopoint

import io.lanrerel.driver.helpers.ActionLocations
import io.lanrerel.driver.model.model.journey.Journey
import io.lanrerel.driver.model.model.journey.JourneyPassengerGroup
import io.lanrerel.driver.model.model.journey.JourneyType

class NextAction(
        val journeyType: JourneyType,
        val action: ActionSequence?,
        val location: Geopoint?,
        val group: JourneyPassengerGroup?
) {

    val actionType: ActionType?
        get() = action?.action

    /**
     * A result built from a null journey or a missing action is still returned, but it fails this
     * check.
     */
    val isValid: Boolean
        get() = action != null && location != null && group != null

    companion object {
        /**
         * Never returns null; a missing journey gives a CLASSIC result with null action, location
         * and group.
         */
        fun nextActionFromJourney(journey: Journey?): NextAction {
            var type = JourneyType.CLASSIC

            var action: ActionSequence? = null
            var group: JourneyPassengerGroup? = null
            var location: Geopoint? = null
            if (journey != null) {
                // A journey with no type also falls back to CLASSIC.
                type = journey.type ?: JourneyType.CLASSIC

                action = journey.nextAction
                if (action != null) {
                    // The group can stay null if no group matches the action's passengerGroupId.
                    group = journey.getJourneyPassengerGroupWithId(action.passengerGroupId)
                }
                if (action != null) {
                    // Called even when the group lookup found nothing, so the group passed here
                    // can be null.
                    location = ActionLocations.getStopPoint(group, action.action)
                }
            }

            return NextAction(type, action, location, group)
        }
    }
}
