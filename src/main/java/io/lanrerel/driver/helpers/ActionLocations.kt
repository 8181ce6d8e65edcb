/*
 * Picks the pickup location for a PICK_UP action and the dropoff location for any other or null
 * action; a null group yields null.
 */
package io.lanrerel.driver.helpers

import com.zalretro.common.model.Geopoint
import io.lanrerel.driver.model.model.action.ActionType
import io.lanrerel.driver.model.model.journey.JourneyPassengerGroup

object ActionLocations {
	fun getStopPoint(group: JourneyPassengerGroup?, action: ActionType?): Geopoint? {
		return (if (action == ActionType.PICK_UP) group?.pickup else group?.dropoff)?.location
	}
}
