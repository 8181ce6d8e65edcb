/*
 * Holds a classic ride estimate with a lower and upper price on top of the shared timing fields
 * from Estimate; the constructor can copy an existing estimate, including its price range.
 */
package io.lanrerel.driver.model.model.journey.estimate

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ClassicEstimate(estimate: ClassicEstimate? = null) : Estimate(estimate), Serializable {
    val estimate: ClassicEstimate? = estimate

    @SerializedName("price_range")
    private var priceRange: PriceRange?

    init {
        // Runs after the Estimate copy, so priceRange is non-null whenever the constructor builds
        // it; with no source it becomes 0..0.
        priceRange = PriceRange(this.estimate?.getPriceRange()?.lower, this.estimate?.getPriceRange()?.upper)
    }

    fun getPriceRange(): PriceRange {
        // Falls back to an empty 0..0 range if priceRange was set to null.
        return priceRange ?: PriceRange()
    }

    fun setPriceRange(priceRange: PriceRange?) {
        this.priceRange = priceRange
    }
}
