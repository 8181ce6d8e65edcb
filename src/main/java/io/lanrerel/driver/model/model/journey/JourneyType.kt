package io.lanrerel.driver.model.model.journey

import com.google.gson.annotations.SerializedName

/**
 * Enum representing the type of journey.
 */
enum class JourneyType {

    /**
     * Unmatched wire values parse to null, not a default.
     */
    @SerializedName("classic")
    CLASSIC,

    @SerializedName("pool")
    POOL
}
