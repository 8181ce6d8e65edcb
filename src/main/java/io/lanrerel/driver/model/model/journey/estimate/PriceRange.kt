/*
 * Holds an integer lower and upper price, with null inputs stored as 0.
 */
package io.lanrerel.driver.model.model.journey.estimate

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class PriceRange() : Serializable {
    @SerializedName("lower")
    var lower: Int = 0

    @SerializedName("upper")
    var upper: Int = 0

    val average: Int
        get() = (lower + upper) / 2

    constructor(lower: Int?, upper: Int?) : this() {
        this.lower = lower ?: 0
        this.upper = upper ?: 0
    }
}
