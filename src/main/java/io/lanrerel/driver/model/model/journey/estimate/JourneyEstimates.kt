/*
 * Groups the estimate strategy with an optional classic estimate and an optional pool estimate. It
 * implements Parcelable: writeToParcel writes the strategy, classic and pool in that order, and
 * the private Parcel constructor reads them back in the same order. The estimates go through Java
 * serialization rather than field by field, so their nested fields travel with them.
 */
package io.lanrerel.driver.model.model.journey.estimate

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class JourneyEstimates : Parcelable {
    @SerializedName("strategy")
    var strategy: String? = null

    @SerializedName("classic")
    var classic: ClassicEstimate? = null
        private set

    @SerializedName("pool")
    var pool: PoolEstimate? = null
        private set

    /**
     * Lets callers check whether a pool option exists without touching the nullable property.
     */
    fun hasPoolEstimate(): Boolean = pool != null

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(strategy)
        dest.writeSerializable(classic)
        dest.writeSerializable(pool)
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor()
    private constructor(parcel: Parcel) : this() {
        strategy = parcel.readString()
        // The safe casts turn a null or wrongly typed entry into null instead of throwing.
        classic = parcel.readSerializable() as? ClassicEstimate
        pool = parcel.readSerializable() as? PoolEstimate
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<JourneyEstimates> = object : Parcelable.Creator<JourneyEstimates> {
            override fun createFromParcel(parcel: Parcel): JourneyEstimates? {
                return JourneyEstimates(parcel)
            }

            override fun newArray(size: Int): Array<JourneyEstimates?> {
                return arrayOfNulls(size)
            }
        }
    }
}
