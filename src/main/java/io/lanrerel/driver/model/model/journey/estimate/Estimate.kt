/*
 * Stores the pickup ETA, distance and duration that every estimate type shares, all in raw seconds
 * or totals. Getters turn these into minutes and treat null or -1 as "no value". Subclasses pass
 * an optional source estimate up to this constructor to copy these fields.
 */
package io.lanrerel.driver.model.model.journey.estimate

import com.google.gson.annotations.SerializedName
import io.lanrerel.driver.model.model.journey.TotalCount
import java.io.Serializable
import kotlin.math.ceil

abstract class Estimate(estimate: Estimate? = null) : Serializable {
    @SerializedName("pickup_eta")
    private var pickupEtaSeconds: Int? = null

    @SerializedName("distance")
    private var distance: TotalCount? = null

    @SerializedName("duration")
    private var durationSeconds: TotalCount? = null

    init {
        if (estimate != null) {
            pickupEtaSeconds = estimate.pickupEtaSeconds
            // Distance and duration are rebuilt as new TotalCount objects from the source totals,
            // with a missing total becoming 0.
            distance = TotalCount(estimate.distance?.total ?: 0)
            durationSeconds = TotalCount(estimate.durationSeconds?.total ?: 0)
        }
    }

    val pickupEta: Int?
        get() = pickupEtaSeconds?.let { ceil(it / 60.0).toInt() }

    fun getDistance(): Int {
        return distance?.total ?: 0
    }

    val duration: Int
        get() = if (durationSeconds != null && durationSeconds!!.total != -1) Math.round(
            durationSeconds!!.total / 60.0
        ).toInt() else 0

    fun getDurationSeconds(): Int {
        // Returns the raw seconds only when hasDuration is true, so -1 comes back as 0.
        return if (hasDuration()) durationSeconds?.total ?: 0 else 0
    }

    fun hasPickupEta(): Boolean {
        return pickupEtaSeconds != null && pickupEtaSeconds != -1
    }

    fun hasDuration(): Boolean {
        // A null durationSeconds is mapped to -1, so both null and an explicit -1 count as no
        // duration.
        return ((if (durationSeconds != null) durationSeconds?.total else -1) ?: -1) != -1
    }

    fun setPickupEtaSeconds(pickupEtaSeconds: Int?) {
        this.pickupEtaSeconds = pickupEtaSeconds
    }

    fun setDurationSeconds(durationSeconds: Int?) {
        this.durationSeconds = if (durationSeconds != null) TotalCount(durationSeconds) else null
    }
}
