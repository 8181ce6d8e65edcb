package io.lanrerel.driver.model.model.journey

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import io.lanrerel.driver.model.model.action.ActionSequence
import io.lanrerel.driver.model.model.action.ActionState
import io.lanrerel.driver.model.model.journey.JourneyPassengerGroup.PassengerGroupState
import java.util.ArrayList
import java.util.Date

/**
 * Holds information about a Journey.
 */
open class Journey() : Parcelable {

    // Struct and Auxiliary
    private var mappedJourneyPassengers: MappedJourneyPassengers? = null

    // Struct and Auxiliary
    @SerializedName("state")
    var state: String? = null
        private set

    /**
     * The type of the journey
     * @return The type of the journey
     */
    @SerializedName("type")
    var type: JourneyType? = null
        private set

    /**
     * Get the journey id.
     * @return the journey id
     */
    @SerializedName("_id")
    var id: String? = null
        private set

    /**
     * Get the journey creation date.
     * @return the journey creation date
     */
    @SerializedName("created")
    var created: Date? = null
        private set

    /**
     * Get the journey last updated datetime.
     * @return The journey last updated datetime
     */
    @SerializedName("updated")
    var updated: Date? = null
        private set

    @SerializedName("actions_sequence")
    var actionSequences: List<ActionSequence>? = null
        private set

    // Getter/Setter
    @get:JvmName("getPassengerGroups")
    @SerializedName("passenger_groups")
    var passengerGroups: List<JourneyPassengerGroup>? = null
        get() {
            // The getter replaces a null list with an empty one, so after the first read
            // passengerGroups never returns null and the null checks below only matter before that
            // read.
            if (field == null) {
                field = ArrayList()
            }
            return field
        }

    /**
     * Find if something to do in this journey
     * @return True if something to do or false if not
     */
    fun haveInJourneyPassengerGroup(): Boolean {
        return !didAllGroupsFinish()
    }

    // Builds the passenger map on first access and caches it
    private fun getMappedJourneyPassengers(): MappedJourneyPassengers {
        // The map is built once and cached; later changes to passengerGroups are not reflected in
        // it.
        var mapped = mappedJourneyPassengers
        if (mapped == null) {
            mapped = buildJourneyPassengersMap()
            mappedJourneyPassengers = mapped
        }
        return mapped
    }

    // Lookup Passengers
    /**
     * Get a Journey Passenger Group object with a passengerGroupId
     * @param groupId The passenger group id
     * @return JourneyPassengerGroup object or null
     */
    fun getJourneyPassengerGroupWithId(groupId: String?): JourneyPassengerGroup? {
        if (groupId == null || passengerGroups == null) {
            return null
        }
        for (journeyPassengerGroup in passengerGroups!!) {
            if (groupId == journeyPassengerGroup.id) {
                return journeyPassengerGroup
            }
        }
        return null
    }

    val otherJourneyPassengerGroup: JourneyPassengerGroup?
        get() {
            val journeyPassengerGroupList = getMappedJourneyPassengers().passengerGroupOtherList
            // Returns the last group in the cached list, or null when the list is empty.
            return journeyPassengerGroupList?.lastOrNull()
        }

    /**
     * Get the next action that is PENDING state with an open Passenger Group
     * @return Next ActionSequence
     */
    val nextAction: ActionSequence?
        get() {
            if (actionSequences == null) {
                return null
            }
            var groupInfo: JourneyPassengerGroup?
            for (action in actionSequences!!) {
                // Only PENDING actions are considered, in list order, so the first pending action
                // whose group is found and not finished wins.
                if (action.state != ActionState.PENDING) {
                    continue
                }
                groupInfo = getJourneyPassengerGroupWithId(action.passengerGroupId)
                // An action whose passengerGroupId matches no group is skipped, not returned.
                if (groupInfo != null && !groupInfo.isFinished()) {
                    return action
                }
            }
            return null
        }

    /**
     * Indicate whether all passenger groups are finished (All groups are in COMPLETED or CANCELED or NO_SHOW state)
     * @return boolean
     *
     */
    fun didAllGroupsFinish(): Boolean {
        // With no groups at all this reports true, so haveInJourneyPassengerGroup reports nothing
        // to do.
        return if (passengerGroups == null) {
            true
        } else passengerGroups!!
                .all { journeyPassengerGroup -> journeyPassengerGroup.isFinished() }
    }

    /**
     * Indicate whether at least one passenger group is COMPLETED
     * @return boolean
     *
     */
    fun aGroupCompleted(): Boolean {
        return if (passengerGroups == null) {
            false
        } else passengerGroups!!
                .any { journeyPassengerGroup -> journeyPassengerGroup.state === PassengerGroupState.COMPLETED }
    }

    /**
     * Indicate whether all passenger groups are CANCELED
     * @return boolean
     */
    fun didAllGroupsCancel(): Boolean {
        // An empty group list also counts as all canceled, because all() on an empty list is true.
        return if (passengerGroups == null) {
            true
        } else passengerGroups!!
                .all { journeyPassengerGroup -> journeyPassengerGroup.state === PassengerGroupState.CANCELED }
    }

    /**
     * Indicate whether we can cancel the group
     */
    val isCancellable: Boolean
        get() {
            val onBoardOrCompleted = listOf(PassengerGroupState.ON_BOARD, PassengerGroupState.COMPLETED)
            // A group in ON_BOARD or COMPLETED blocks cancelling. A group with a null state does
            // not block it.
            return  if(passengerGroups == null) false
            else passengerGroups!!
                    .all { journeyPassengerGroup -> !onBoardOrCompleted.contains(journeyPassengerGroup.state) }
        }

    /**
     * Return true if one, but not all, of the JourneyPassengerGroups has been canceled
     */
    val isOneCanceled: Boolean
        get() =  !didAllGroupsCancel() && (passengerGroups == null || passengerGroups!!
                    .any { journeyPassengerGroup -> journeyPassengerGroup.state === PassengerGroupState.CANCELED })

    fun isClassic(): Boolean {
        // True only for exactly one group; zero groups is not classic.
        return passengerGroups!!.size == 1
    }

    class MappedJourneyPassengers() : Parcelable {

        // Struct and Auxiliary
        @SerializedName("passengerGroupOtherList")
        var passengerGroupOtherList: MutableList<JourneyPassengerGroup>? = ArrayList()

        // Parcelable
        private constructor(source: Parcel) : this() {
            passengerGroupOtherList = source.createTypedArrayList(JourneyPassengerGroup.CREATOR)
        }

        // Parcelable
        override fun describeContents(): Int {
            return 0
        }

        // Parcelable
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeTypedList(passengerGroupOtherList)
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<MappedJourneyPassengers> = object : Parcelable.Creator<MappedJourneyPassengers> {
                override fun createFromParcel(source: Parcel): MappedJourneyPassengers {
                    return MappedJourneyPassengers(source)
                }

                override fun newArray(size: Int): Array<MappedJourneyPassengers?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    // Internal Helpers
    private fun buildJourneyPassengersMap(): MappedJourneyPassengers {
        val mappedJourneyPassengers = MappedJourneyPassengers()
        if (passengerGroups == null || passengerGroups!!.isEmpty()) {
            return mappedJourneyPassengers
        }
        for (journeyPassengerGroup in passengerGroups!!) {
            mappedJourneyPassengers.passengerGroupOtherList?.add(journeyPassengerGroup)
        }

        return mappedJourneyPassengers
    }

    // Native Parcelable
    protected constructor(source: Parcel) : this() {
        // Read order must match writeToParcel exactly: id, created, updated, actions, groups, state,
        // type.
        id = source.readString()
        created = source.readSerializable() as? Date
        updated = source.readSerializable() as? Date
        // The lists are created before readTypedList fills them, because readTypedList adds to an
        // existing list.
        actionSequences = ArrayList()
        source.readTypedList(actionSequences!!, ActionSequence.CREATOR)
        passengerGroups = ArrayList()
        source.readTypedList(passengerGroups!!, JourneyPassengerGroup.CREATOR)
        state = source.readString()
        type = source.readSerializable() as? JourneyType
    }

    // Native Parcelable
    override fun describeContents(): Int {
        return 0
    }

    // Native Parcelable
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Any field written here must be read back in the same position by the Parcel constructor.
        dest.writeString(id)
        dest.writeSerializable(created)
        dest.writeSerializable(updated)
        dest.writeTypedList(actionSequences)
        dest.writeTypedList(passengerGroups)
        dest.writeString(state)
        dest.writeSerializable(type)
    }

    companion object {

        @JvmField
        var STATE_CHARGE = "charge"

        @JvmField
        val CREATOR: Parcelable.Creator<Journey> = object : Parcelable.Creator<Journey> {
            override fun createFromParcel(source: Parcel): Journey {
                return Journey(source)
            }

            override fun newArray(size: Int): Array<Journey?> {
                return arrayOfNulls(size)
            }
        }
    }
}
