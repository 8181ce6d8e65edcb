/*
 * Read-only wrapper of one non-null JourneyPassengerGroup, fixed at construction.
 */
package io.lanrerel.driver.model

import io.lanrerel.driver.model.model.journey.JourneyPassengerGroup

class PassengerGroupEvent(val group: JourneyPassengerGroup)
