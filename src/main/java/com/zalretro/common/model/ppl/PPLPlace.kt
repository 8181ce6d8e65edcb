/*
 * Carries a place's title and instructions text. Gson fills them through the serialized names, and
 * the class is passed between components as a Parcelable.
 */
package com.zalretro.common.model.ppl

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class PPLPlace() : Parcelable {
    @SerializedName("title")
    private var title: String = ""
    @SerializedName("instructions")
    private var instructions: String = ""

    private constructor(parcel: Parcel) : this() {
        // Reads title and then instructions, the same order writeToParcel uses. Swapping either
        // side would exchange the two texts.
        title = parcel.readString()
        instructions = parcel.readString()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel?, flags: Int) {
        // A null destination skips both writes.
        dest?.writeString(title)
        dest?.writeString(instructions)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PPLPlace> = object : Parcelable.Creator<PPLPlace> {
            override fun createFromParcel(parcel: Parcel): PPLPlace {
                return PPLPlace(parcel)
            }
            override fun newArray(size: Int): Array<PPLPlace?> {
                return arrayOfNulls(size)
            }
        }
    }
}
