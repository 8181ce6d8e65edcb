/*
 * Holds one non-null JourneyPassengerGroup in a property that cannot be reassigned.
 */
package io.lanrerel.driver.model

import io.lanrerel.driver.model.model.journey.JourneyPassengerGroup

class PassengerGroupHolder(val group: JourneyPassengerGroup)
