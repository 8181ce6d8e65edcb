/*
 * Carries a Driver, though ReturnToAppController ignores it and rereads stored state.
 */
package io.lanrerel.driver.model

import io.lanrerel.driver.model.model.user.Driver

class DriverUpdatedEvent(val driver: Driver)
