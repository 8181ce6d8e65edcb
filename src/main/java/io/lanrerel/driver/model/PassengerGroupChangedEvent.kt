/*
 * Carries one non-null JourneyPassengerGroup as a read-only, non-reassignable property.
 */
package io.lanrerel.driver.model

import io.lanrerel.driver.model.model.journey.JourneyPassengerGroup

class PassengerGroupChangedEvent(val group: JourneyPassengerGroup)
