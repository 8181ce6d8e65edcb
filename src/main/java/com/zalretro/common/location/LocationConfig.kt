/*
 * Supplies the accuracy that LocationDelegate.accuracy returns unless it is overridden.
 */
package com.zalretro.common.location

import com.zalretro.common.model.LocationPriority

/**
 * Default location settings.
 */
internal object LocationConfig {

    val ACCURACY = LocationPriority.ACCURACY
}
