/*
 * Concrete JourneyPassenger subclass that adds no members or behavior of its own.
 */
package io.lanrerel.driver.model.model.journey

import io.lanrerel.driver.model.model.user.JourneyPassenger

class JourneyPassengerImpl : JourneyPassenger() {
}
