/*
 * Wraps a non-null Journey in a read-only property, fixed on construction.
 */
package io.lanrerel.driver.model

import io.lanrerel.driver.model.model.journey.Journey

class JourneyEvent(val journey: Journey)
