/*
 * Wraps a percentage as a whole number that defaults to 0.
 */
package io.lanrerel.driver.model.model.journey

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class PercentageValue() : Serializable {

    /**
     * Copies another value; a null source gives 0.
     */
    constructor(percentageValue: PercentageValue?) : this() {
        percentage = percentageValue?.percentage ?: 0
    }

    /**
     * Percentage value.
     */
    @SerializedName("percentage")
    var percentage: Int = 0
}
