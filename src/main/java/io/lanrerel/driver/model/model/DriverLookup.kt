/*
 * Parcelable, Gson-mapped driver lookup holding ids, timestamps, the ordered pickup and dropoff
 * actions, and the passenger groups. The journey type is derived from the groups rather than
 * stored. Identity, for equals and hashCode, rests on id alone.
 */
package io.lanrerel.driver.model.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import io.lanrerel.driver.model.model.action.ActionSequence
import io.lanrerel.driver.model.model.journey.JourneyPassengerGroup
import io.lanrerel.driver.model.model.journey.JourneyType
import java.util.ArrayList
import java.util.Date

class DriverLookup() : Parcelable {

    enum class CancellationReason {
        @SerializedName("") PASSENGER_CANCELLED
    }

    @SerializedName("_id") var id: String? = null
    @SerializedName("partner_id") var partnerId: String? = null
    @SerializedName("updated") var updated: Date? = null
    @SerializedName("created") var created: Date? = null
    @SerializedName("actions_sequence") var actionSequences: List<ActionSequence>? = null
    @SerializedName("passenger_groups") var journeyPassengerGroups: List<JourneyPassengerGroup>? = null
    @SerializedName("departure_time") var departureTime: Date? = null

    /**
     * Any non-empty group list gives POOL, so the two-group sample yields POOL. A null or empty
     * list gives CLASSIC.
     */
    val type: JourneyType
        get() = if (!journeyPassengerGroups.isNullOrEmpty()) JourneyType.POOL else JourneyType.CLASSIC

    fun getPassengerGroupById(passengerGroupId: String): JourneyPassengerGroup? {
        return null
    }

    /**
     * The fields must be read in exactly the order writeToParcel writes them. Reordering either
     * side shifts every later field. The "as? Date" cast turns a null written by writeSerializable
     * back into null. departureTime is not read here, so it stays null after unparcelling.
     */
    private constructor(`in`: Parcel) : this() {
        id = `in`.readString()
        partnerId = `in`.readString()
        updated = `in`.readSerializable() as? Date
        created = `in`.readSerializable() as? Date
        val actionSequenceList = ArrayList<ActionSequence>()
        `in`.readTypedList<ActionSequence>(actionSequenceList, ActionSequence.CREATOR)
        actionSequences = actionSequenceList
        val passengerGroupList = ArrayList<JourneyPassengerGroup>()
        `in`.readTypedList<JourneyPassengerGroup>(passengerGroupList, JourneyPassengerGroup.CREATOR)
        journeyPassengerGroups = passengerGroupList
    }

    /**
     * The write order here is id, partnerId, updated, created, actions and then groups, and it
     * must match the Parcel constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(partnerId)
        dest.writeSerializable(updated)
        dest.writeSerializable(created)
        dest.writeTypedList(actionSequences)
        dest.writeTypedList(journeyPassengerGroups)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false

        val that = o as DriverLookup

        // Two lookups with null ids count as equal to each other.
        return if (id != null) id == that.id else that.id == null

    }

    /**
     * Only id is hashed, as equals compares only id.
     */
    override fun hashCode(): Int {
        return id?.hashCode() ?: 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DriverLookup> = object : Parcelable.Creator<DriverLookup> {
            override fun createFromParcel(`in`: Parcel): DriverLookup {
                return DriverLookup(`in`)
            }

            override fun newArray(size: Int): Array<DriverLookup?> {
                return arrayOfNulls(size)
            }
        }
    }
}
