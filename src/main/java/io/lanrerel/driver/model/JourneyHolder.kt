/*
 * Wraps a Journey that may be null, so absence can be passed.
 */
package io.lanrerel.driver.model

import io.lanrerel.driver.model.model.journey.Journey

class JourneyHolder(val journey: Journey?)
