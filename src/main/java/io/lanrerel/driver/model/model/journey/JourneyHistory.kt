/*
 * Extends Journey with a summary and a polyline string, both mapped to Gson field names and
 * carried through Android parceling. Parceling appends polyline and then summary after everything
 * Journey writes, and the private parcel constructor reads them back in that same order once the
 * parent constructor is done, so the two sides must always change together.
 */
package io.lanrerel.driver.model.model.journey

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import io.lanrerel.driver.util.ParcelUtils

class JourneyHistory : Journey {

    @SerializedName("summary")
    var summary: JourneySummary? = null

    @SerializedName("polyline")
    var polyline: String? = null


    fun hasPolyline(): Boolean {
        // A null polyline falls back to length 0, so null and empty both count as having no
        // polyline.
        return (polyline?.length ?: 0) > 0
    }

    constructor() : super()

    /**
     * The parent fields are read first, then polyline and summary, mirroring the write order in
     * writeToParcel.
     */
    private constructor(source: Parcel) : super(source) {
        polyline = source.readString()
        summary = ParcelUtils.readParcelableOrDefault(source, JourneySummary.CREATOR)
    }


    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(polyline)
        dest.writeParcelable(summary, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<JourneyHistory> = object : Parcelable.Creator<JourneyHistory> {
            override fun createFromParcel(source: Parcel): JourneyHistory {
                return JourneyHistory(source)
            }

            override fun newArray(size: Int): Array<JourneyHistory?> {
                return arrayOfNulls(size)
            }
        }
    }
}
