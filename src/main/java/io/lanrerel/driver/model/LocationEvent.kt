/*
 * Wraps one non-null Android Location as a read-only property.
 */
package io.lanrerel.driver.model

import android.location.Location

class LocationEvent(val location: Location)
