/*
 * Holds one option made of a point, a place, an address text, a nearest flag and an optional
 * group. Gson fills it through the serialized names, and it travels between Android components as
 * a Parcelable. The private parcel constructor must read fields in the same order writeToParcel
 * writes them (boolean, address, group, point, place), because a parcel is read back strictly in
 * sequence.
 */
package com.zalretro.common.model.ppl

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.zalretro.common.model.Geopoint
import com.zalretro.common.util.ParcelUtils

class PPLOption() : Parcelable {
    @SerializedName("point")
    private var point: Geopoint = Geopoint(0.0, 0.0)
    @SerializedName("place")
    private var place: PPLPlace = PPLPlace()
    @SerializedName("address")
    private var address: String = ""
    @SerializedName("nearest")
    private var isNearest: Boolean = false
    @SerializedName("group")
    private var group: String? = null

    /**
     * Chaining to this() first sets the defaults. If the point or place read from the parcel is
     * null, the elvis fallbacks replace it with Geopoint(0.0, 0.0) or a blank PPLPlace.
     */
    private constructor(parcel: Parcel) : this() {
        isNearest = ParcelUtils.readBoolean(parcel)
        address = parcel.readString()
        group = parcel.readString()
        point = ParcelUtils.readParcelable(parcel, Geopoint.CREATOR, point) ?: Geopoint(0.0, 0.0)
        place = ParcelUtils.readParcelable(parcel, PPLPlace.CREATOR, place) ?: PPLPlace()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel?, flags: Int) {
        // With a null destination nothing is written.
        dest?.let {
            ParcelUtils.writeBoolean(dest, isNearest)
            dest.writeString(address)
            dest.writeString(group)
            dest.writeParcelable(point, flags)
            dest.writeParcelable(place, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PPLOption> = object : Parcelable.Creator<PPLOption> {
            override fun createFromParcel(parcel: Parcel): PPLOption{
                return PPLOption(parcel)
            }
            override fun newArray(size: Int): Array<PPLOption?> {
                return arrayOfNulls(size)
            }
        }
    }
}
