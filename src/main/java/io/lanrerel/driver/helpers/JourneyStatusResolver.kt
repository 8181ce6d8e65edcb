/*
 * Maps a driver and an optional journey to a DriverState, checking the cases in a fixed order. A
 * journey in the charge state gives CHARGE. After that comes a finished journey, which gives
 * SUMMARY or FINISH_JOURNEY, then any current journey (IN_JOURNEY), then a pending vote (VOTING),
 * and finally IDLE.
 */
package io.lanrerel.driver.helpers

import io.lanrerel.driver.model.dao.ApplicationStateDAO
import io.lanrerel.driver.model.model.journey.Journey
import io.lanrerel.driver.model.model.journey.JourneyType
import io.lanrerel.driver.model.model.user.Driver
import io.lanrerel.driver.model.model.user.DriverState

object JourneyStatusResolver {
    fun resolveStatus(driver: Driver, journey: Journey?): DriverState {
        return if (journey?.state == Journey.STATE_CHARGE) {
            DriverState.CHARGE
        } else {
            val hasCurrentJourney = driver.getCurrent().journeyId != null
            // Counts as finished only when the driver's current journeyId equals this journey's id
            // and all its groups are finished. It also needs a completed group, unless the journey
            // is a POOL.
            val journeyFinished = journey != null && hasCurrentJourney
                    && driver.getCurrent().journeyId == journey.id && journey.didAllGroupsFinish() &&
                    (journey.aGroupCompleted() || journey.type == JourneyType.POOL)
            // A null journey or a null other group gives false, so a finished journey then
            // resolves to FINISH_JOURNEY.
            val journeyHasEtaximeter = journey?.otherJourneyPassengerGroup?.hasETaximeterPricingType() ?: false
            when {
                journeyFinished -> if (journeyHasEtaximeter) DriverState.SUMMARY else DriverState.FINISH_JOURNEY
                hasCurrentJourney -> DriverState.IN_JOURNEY
                driver.getCurrent().votingId != null -> DriverState.VOTING
                else -> DriverState.IDLE
            }
        }
    }

    /**
     * Falls back to a fresh Driver when ApplicationStateDAO holds none, so callers never get null.
     */
    val driver: Driver get() = ApplicationStateDAO.driver ?: Driver()
}
