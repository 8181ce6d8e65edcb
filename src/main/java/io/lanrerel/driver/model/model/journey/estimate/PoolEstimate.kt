/*
 * Adds a savings percentage and a strategy string to a shared Estimate. The copy constructor
 * passes the source up to Estimate and then copies these two fields.
 */
package io.lanrerel.driver.model.model.journey.estimate

import io.lanrerel.driver.model.model.journey.PercentageValue
import java.io.Serializable

class PoolEstimate(pool: PoolEstimate? = null) : Estimate(pool), Serializable {
    private var savings: PercentageValue? = null
    var strategy: String? = null
        private set

    init {
        if (pool != null) {
            // Wraps the source's savings in a new PercentageValue rather than sharing the same
            // object.
            savings = PercentageValue(pool.savings)
            strategy = pool.strategy
        }
    }

    val savingPercent: Int
        get() = savings?.percentage ?: 0

    @JvmOverloads
    fun getSavingsPercentString(withPercentSign: Boolean = true): String {
        // For 15 percent this returns "15%", or "15" without the sign; a missing value gives 0.
        return if (withPercentSign) String.format("%d%%", savingPercent) else savingPercent.toString()
    }
}
