/*
 * Read-only holder for a single non-null Android Location, set at construction.
 */
package io.lanrerel.driver.model

import android.location.Location

class LocationHolder(val location: Location)
