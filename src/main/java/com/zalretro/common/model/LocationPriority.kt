package com.zalretro.common.model

/**
 * Enum to represent location service's power usage modes.
 */
enum class LocationPriority {
    /**
     * Enables full access to location services (high power consumption).
     */
    ACCURACY,

    /**
     * Enables limited access to location services (medium to low power consumption).
     */
    BALANCED_POWER,

    /**
     * Enables very limited access to location services (low power consumption)
     */
    LOW_POWER,

    /**
     * Disables access to location services.
     */
    NO_POWER
}
