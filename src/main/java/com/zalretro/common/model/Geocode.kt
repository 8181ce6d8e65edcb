/*
 * Holds an address paired with a location and a date. Gson maps it from JSON by the serialized
 * names, and it can be passed between components as a Parcelable. The parcel constructor must read
 * the fields in the same order that writeToParcel writes them: address, location, date.
 */
package com.zalretro.common.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.zalretro.common.util.ParcelUtils
import java.io.Serializable
import java.util.Date

/**
 * Data class to represent an address/location pair
 */
class Geocode() : Parcelable {
    @SerializedName("address")
    var address: String? = null

    @SerializedName("location")
    var location: Geopoint? = null

    @SerializedName("date")
    var date: Date? = null

    private constructor(source: Parcel) : this() {
        address = source.readString()
        location = ParcelUtils.readParcelable(source, Geopoint.CREATOR)
        // readSerializable returns null when a null date was written, hence the nullable cast.
        date = source.readSerializable() as Date?
    }

    override fun toString(): String {
        return "Address: $address / Location: $location"

    }

    /**
     * Hash and equality use only address and location, so two geocodes that differ only in date
     * are equal; a null address or location hashes to 0 through Kotlin's nullable hashCode.
     */
    override fun hashCode(): Int {
        var hash = address.hashCode()
        hash = hash * 31 + location.hashCode()
        return hash
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other == null || javaClass != other.javaClass) {
            return false
        }
        val geocode = other as Geocode
        return this.address == geocode.address && location == geocode.location
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(address)
        dest.writeParcelable(location, flags)
        dest.writeSerializable(date)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Geocode?> = object : Parcelable.Creator<Geocode?> {
            override fun createFromParcel(source: Parcel): Geocode {
                return Geocode(source)
            }

            override fun newArray(size: Int): Array<Geocode?> {
                return arrayOfNulls(size)
            }
        }
    }
}
