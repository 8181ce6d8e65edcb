/*
 * Describes one passenger on a journey, with an id, an invitation status and a nested passenger
 * profile. The passenger getter creates an empty profile if none was set, so check hasPassenger
 * first when an empty profile must be told apart from no profile. Parceling writes and reads the
 * id, the invitation status and the profile in that order, and the profile goes through Java
 * serialization.
 */
package io.lanrerel.driver.model.model.user

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

open class JourneyPassenger : Parcelable {
    @SerializedName("phone_number")
    var phoneNumber: String? = null
        private set

    @SerializedName("_id")
    var id: String? = null
        private set

    @SerializedName("invitation_status")
    private var invitationStatus: String? = null

    @SerializedName("passenger")
    private var mPassenger: Passenger? = null

    val passenger: Passenger get() {
        if (mPassenger == null) {
            mPassenger = Passenger()
        }
        return mPassenger!!
    }

    val isInitiator: Boolean
        get() = INITIATOR_VALUE == invitationStatus

    fun hasPassenger(): Boolean {
        // Reads the backing field directly, so unlike the passenger getter it never creates a
        // profile.
        return mPassenger != null
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(invitationStatus)
        dest.writeSerializable(mPassenger)
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor()
    private constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        invitationStatus = parcel.readString()
        mPassenger = parcel.readSerializable() as? Passenger
    }

    companion object {
        private const val INITIATOR_VALUE = "initiator"

        @JvmField
        val CREATOR: Parcelable.Creator<JourneyPassenger> = object : Parcelable.Creator<JourneyPassenger> {
            override fun createFromParcel(parcel: Parcel): JourneyPassenger? {
                return JourneyPassenger(parcel)
            }

            override fun newArray(size: Int): Array<JourneyPassenger?> {
                return arrayOfNulls(size)
            }
        }
    }
}
