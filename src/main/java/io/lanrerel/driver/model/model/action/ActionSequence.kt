/*
 * A parcelable record of one step in a journey, naming the action, its state and the passenger
 * group it concerns, filled by Gson from JSON keys and passed between Android components through a
 * Parcel. The parcel constructor must read fields in the same order that writeToParcel writes
 * them.
 */
package io.lanrerel.driver.model.model.action

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class ActionSequence() : Parcelable {

    @SerializedName("action")
    var action: ActionType? = null
        private set

    @SerializedName("state")
    var state: ActionState? = null
        private set

    @SerializedName("passenger_group_id")
    var passengerGroupId: String? = null
        private set

    /**
     * Reads passengerGroupId, then action, then state, matching writeToParcel; any reordering on
     * one side alone would shift values into the wrong fields.
     */
    private constructor(parcel: Parcel) : this() {
        passengerGroupId = parcel.readString()
        // Enums travel by constant name; a null string stays null, while an unknown name makes
        // valueOf throw.
        action = parcel.readString()?.let { ActionType.valueOf(it) }
        state = parcel.readString()?.let { ActionState.valueOf(it) }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(passengerGroupId)
        parcel.writeString(action?.name)
        parcel.writeString(state?.name)
    }

    override fun describeContents(): Int {
        return 0
    }


    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ActionSequence> {
            override fun createFromParcel(parcel: Parcel): ActionSequence {
                return ActionSequence(parcel)
            }

            override fun newArray(size: Int): Array<ActionSequence?> {
                return arrayOfNulls(size)
            }
        }
    }
}
