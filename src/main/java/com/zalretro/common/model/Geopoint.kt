package com.zalretro.common.model

import android.location.Location
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Data class to represent a geographical location.
 */
class Geopoint(latitude: Double, longitude: Double) : Parcelable, Serializable {

    /**
     * Returns the latitude field in this GeoPoint.
     */
    @SerializedName("latitude")
    var latitude: Double

    /**
     * Returns the longitude field in this GeoPoint.
     */
    @SerializedName("longitude")
    var longitude: Double

    /**
     * Initializes a GeoPoint object from a Location result.
     *
     * @param location The location to set
     */
    constructor(location: Location) : this(location.latitude, location.longitude)

    override fun toString(): String {
        return "Lat,Lng: [$latitude, $longitude]"

    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other == null || javaClass != other.javaClass) {
            return false
        }
        val point = other as Geopoint
        // Coordinates are compared exactly, with no tolerance, so points that differ by rounding
        // are not equal.
        if (latitude != point.latitude) {
            return false
        }
        return longitude == point.longitude
    }

    override fun hashCode(): Int {
        // Combines both coordinates, so equal points always give the same hash.
        var hash = latitude.hashCode()
        hash = hash * 31 + longitude.hashCode()
        return hash
    }

    /**
     * The placeholder zeros are overwritten right away with latitude and then longitude, in the
     * order writeToParcel uses.
     */
    private constructor(source: Parcel) : this(0.0, 0.0) {
        latitude = source.readDouble()
        longitude = source.readDouble()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(latitude)
        dest.writeDouble(longitude)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Geopoint?> = object : Parcelable.Creator<Geopoint?> {
            override fun createFromParcel(source: Parcel): Geopoint {
                return Geopoint(source)
            }

            override fun newArray(size: Int): Array<Geopoint?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Initializes a GeoPoint at the given latitude and longitude coordinates.
     * @param latitude The latitude
     * @param longitude The longitude
     */
    init {
        this.latitude = latitude
        this.longitude = longitude
    }
}
