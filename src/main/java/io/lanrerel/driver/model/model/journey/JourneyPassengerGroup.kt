package io.lanrerel.driver.model.model.journey

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.zalretro.common.model.Geocode
import io.lanrerel.driver.model.model.journey.estimate.JourneyEstimates
import io.lanrerel.driver.model.model.user.JourneyPassenger
import io.lanrerel.driver.model.model.user.Passenger
import io.lanrerel.driver.util.ParcelUtils
import java.util.ArrayList

/**
 * Holds information about a group of passengers in a Journey.
 */
class JourneyPassengerGroup() : Parcelable {

    // Cached initiator of the group, not serialized
    @Transient
    private var groupInitiatorCache: JourneyPassenger? = null
    
    // Getter/Setter
    // Struct and Auxiliary
    @SerializedName("state")
    var state: PassengerGroupState? = null

    // Getter/Setter
    @SerializedName("configuration")
    private var configuration: JourneyConfiguration? = null


    /**
     * The id of the passenger group
     * @return the id of the passenger group
     */
    @SerializedName("_id")
    var id: String? = null

    @SerializedName("pickup")
    var pickup: Geocode? = null

    @SerializedName("dropoff")
    var dropoff: Geocode? = null

    @SerializedName("passengers")
    private var passengerItems: List<JourneyPassenger>? = null

    /**
     * Passenger Info for a Group
     * @return List of Passengers
     */
    val passengers: List<JourneyPassenger>
        get() {
            // A null passengers list is replaced with an empty one on first read and kept.
            if (passengerItems == null) {
                passengerItems = ArrayList()
            }
            return passengerItems!!
        }

    /**
     * Estimated time and distance data
     * @return The journey estimated('ETA')
     */
    @SerializedName("estimated")
    private var estimates: JourneyEstimates? = null

    /**
     * Get the JourneyPassenger who initiated the group.
     * @return Initiator JourneyPassenger
     */
    val groupInitiator: JourneyPassenger?
        get() {
            // If findGroupInitiator returns null, the cache stays null and null is returned.
            if (groupInitiatorCache == null) {
                groupInitiatorCache = findGroupInitiator()
            }
            return groupInitiatorCache
        }

    // Lookup Passengers
    /**
     * Get Info of the JourneyPassenger who initiated the group.
     * @return Initiator Passenger
     */
    val groupInitiatorPassenger: Passenger?
        get() = groupInitiator?.passenger

    /**
     * Find the JourneyPassenger which initiate the group
     * @return Initiator JourneyPassenger
     */
    private fun findGroupInitiator(): JourneyPassenger? {
        // A lone passenger is taken as the initiator even when its isInitiator flag is false. With
        // several passengers, the first one flagged wins.
        return if (passengers.size == 1) {
            passengers[0]
        } else passengers
                .firstOrNull { journeyPassenger -> journeyPassenger.isInitiator }

    }

    // Lookup Passengers
    /**
     * Passenger lookup by id is not supported; always returns null
     * @return null
     */
    fun getPassengerWithId(passengerId: String): Passenger? {
        return null
    }

    // Check State
    /**
     * Indicate whether a JourneyPassengerGroup is in a WAITING, ARRIVING, DRIVER_ARRIVED or ON_BOARD state
     * @return Indicate if a PassengerGroup is in journey
     */
    val isInJourneyState: Boolean
        get() = state === PassengerGroupState.WAITING
                || state === PassengerGroupState.ARRIVING
                || state === PassengerGroupState.DRIVER_ARRIVED
                || state === PassengerGroupState.ON_BOARD

    /**
     * Indicate whether a JourneyPassengerGroup is in a finished state like COMPLETED or NO_SHOW
     * @return Indicate if a PassengerGroup is finished
     */
    fun isFinished(): Boolean {
        // CANCELED, COMPLETED and NO_SHOW are the terminal states. isCancelled covers only the two
        // non-completed ones.
        return state === PassengerGroupState.CANCELED
                || state === PassengerGroupState.COMPLETED
                || state === PassengerGroupState.NO_SHOW
    }

    fun hasCancelled(): Boolean {
        return state === PassengerGroupState.CANCELED
    }

    fun hasNotShown(): Boolean {
        return state === PassengerGroupState.NO_SHOW
    }

    fun isCancelled(): Boolean {
        return hasCancelled() || hasNotShown()
    }

    fun hasPickup(): Boolean {
        return pickup != null
    }

    fun hasDropoff(): Boolean {
        return dropoff != null
    }

    /**
     * Returns a text resource id for the configured payment type, not the text itself.
     */
    fun getPaymentTypeString(): Int {
        return getPaymentTypeTextRes(configuration)
    }

    fun hasETaximeterPricingType(): Boolean {
        return configuration?.pricingType == PricingType.ETAXIMETER
    }

    override fun equals(obj: Any?): Boolean {
        if (this === obj) {
            return true
        }

        // Exact class match is required, so a null argument or a subclass instance compares
        // unequal.
        if (obj?.javaClass != this.javaClass) {
            return false
        }

        val journeyPassengerGroup = obj as JourneyPassengerGroup
        return journeyPassengerGroup.id == id && journeyPassengerGroup.state == state && journeyPassengerGroup.pickup == pickup && journeyPassengerGroup.dropoff == dropoff && journeyPassengerGroup.passengerItems == passengerItems && journeyPassengerGroup.estimates == estimates
    }

    override fun hashCode(): Int {
        // Only id feeds the hash while equals compares more fields. This keeps equal objects
        // hashing alike, and groups with a null id all hash to 0.
        return if (id == null) 0 else id!!.hashCode()
    }

    enum class PassengerGroupState {
        @SerializedName("waiting")
        WAITING,
        @SerializedName("arriving")
        ARRIVING,
        /**
         * The JSON value for NO_SHOW is "not_show", not "no_show".
         */
        @SerializedName("not_show")
        NO_SHOW,
        @SerializedName("arrived")
        DRIVER_ARRIVED,
        @SerializedName("on_board")
        ON_BOARD,
        @SerializedName("completed")
        COMPLETED,
        @SerializedName("canceled")
        CANCELED
    }

    // Native Parcelable
    override fun describeContents(): Int {
        return 0
    }

    // Native Parcelable
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        // The state is stored by enum name and restored with valueOf, so renaming a constant
        // breaks reading old parcels.
        dest.writeString(if (state == null) null else state!!.name)
        dest.writeParcelable(pickup, flags)
        dest.writeParcelable(dropoff, flags)
        dest.writeTypedList(passengerItems)
        dest.writeParcelable(estimates, flags)
        dest.writeSerializable(configuration)
    }

    private constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        val tempState = parcel.readString()
        if (tempState != null) {
            // An absent state stays null rather than defaulting.
            state = PassengerGroupState.valueOf(tempState)
        }
        pickup = ParcelUtils.readParcelableOrDefault(parcel, Geocode.CREATOR)
        dropoff = ParcelUtils.readParcelableOrDefault(parcel, Geocode.CREATOR)
        passengerItems = ArrayList()
        parcel.readTypedList(passengerItems!!, JourneyPassenger.CREATOR)
        estimates = ParcelUtils.readParcelableOrDefault(parcel, JourneyEstimates.CREATOR)
        configuration = parcel.readSerializable() as? JourneyConfiguration
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<JourneyPassengerGroup> = object : Parcelable.Creator<JourneyPassengerGroup> {
            override fun createFromParcel(source: Parcel): JourneyPassengerGroup {
                return JourneyPassengerGroup(source)
            }

            override fun newArray(size: Int): Array<JourneyPassengerGroup?> {
                return arrayOfNulls(size)
            }
        }
    }
}
