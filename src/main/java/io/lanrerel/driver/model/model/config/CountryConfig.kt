/*
 * A parcelable country entry holding a name, a two-letter code and a dial code, read by Gson and
 * passed through a Parcel. It derives "+"-prefixed dial strings for display and defines equality
 * by code and dial. The parcel constructor reads fields in the same order writeToParcel writes
 * them.
 */
package io.lanrerel.driver.model.model.config

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class CountryConfig() : Parcelable {

    @SerializedName("name")
    var name: String? = null

    @SerializedName("alpha_2")
    var alpha2: String? = null

    @SerializedName("dial")
    var dial: String? = null

    /**
     * Order must stay name, alpha2, dial to match writeToParcel.
     */
    private constructor(parcel: Parcel) : this() {
        name = parcel.readString()
        alpha2 = parcel.readString()
        dial = parcel.readString()
    }

    val formattedDial: String
        get() {
            // A null dial gives just "+"; a dial of "33" gives "+33".
            val dialCode = dial?:""
            return "+$dialCode"
        }

    /**
     * A null or non-numeric dial gives null.
     */
    fun getDialAsInt(): Int? {
        return dial?.toIntOrNull()
    }

    /**
     * With alpha2 "XY" and dial "33" this returns "XY +33"; with no alpha2 it returns only "+33".
     */
    fun getFullPrefixString(): String {
        return if (!alpha2.isNullOrEmpty()) {
            String.format("%s %s", alpha2, formattedDial)
        } else formattedDial
    }

    /**
     * With name "Name" and dial "33" this returns "+33 - Name"; without a name it falls back to
     * getFullPrefixString.
     */
    fun getFullPrefixNameString(): String {
        return if (!name.isNullOrEmpty()) {
            String.format("%s - %s", formattedDial, name)
        } else getFullPrefixString()
    }

    /**
     * Compares by formatted dial and alpha2 only when the other entry has a non-null alpha2;
     * otherwise equality falls back to identity.
     */
    override fun equals(other: Any?): Boolean {
        if(other is CountryConfig) {
            val alpha = other.alpha2
            val dialing = other.formattedDial
            if(alpha != null) {
                return dialing == this.formattedDial && alpha == this.alpha2
            }
        }
        return super.equals(other)
    }

    override fun hashCode(): Int {
        // Combines alpha2 and dial with the usual multiplier of 31, with 0 standing in for a null
        // field.
        var result = alpha2?.hashCode()?:0
        result = 31 * result + (dial?.hashCode()?:0)
        return result
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(alpha2)
        parcel.writeString(dial)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CountryConfig> {
            override fun createFromParcel(parcel: Parcel): CountryConfig {
                return CountryConfig(parcel)
            }

            override fun newArray(size: Int): Array<CountryConfig?> {
                return arrayOfNulls(size)
            }
        }
    }
}
