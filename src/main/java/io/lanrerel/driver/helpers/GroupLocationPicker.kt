/*
 * Picks the location for a passenger group. It gives the dropoff once the group is ON_BOARD or
 * COMPLETED, and the pickup in every other state. The result is null whenever the chosen geocode
 * is null.
 */
package io.lanrerel.driver.helpers

import com.zalretro.common.model.Geocode
import io.lanrerel.driver.model.model.journey.JourneyPassengerGroup

object GroupLocationPicker {
    fun pickLocation(group: JourneyPassengerGroup): Geocode? {
        return when (group.state) {
            JourneyPassengerGroup.PassengerGroupState.ON_BOARD,
            JourneyPassengerGroup.PassengerGroupState.COMPLETED -> group.dropoff
            else -> group.pickup
        }
    }
}
