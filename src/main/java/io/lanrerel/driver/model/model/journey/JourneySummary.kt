/*
 * Holds a journey's money amounts plus its duration and distance, and converts the duration and
 * distance to minutes and kilometres. It is filled either by Gson from JSON or from a Parcel
 * through CREATOR. Parcel writing and reading go field by field in one fixed order, eight nullable
 * ints and then a nullable double.
 */
package io.lanrerel.driver.model.model.journey

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import io.lanrerel.driver.util.ParcelUtils

class JourneySummary() : Parcelable {

    /**
     * Total billed transaction fee.
     */
    @SerializedName("transaction_fee")
    var transactionFee: Int? = null

    /**
     * Driver net amount from the transaction.
     */
    @SerializedName("driver_net")
    var driverNet: Int? = null

    @SerializedName("splyt_fee")
    var splytFee: Int? = null

    /**
     * Final transaction amount.
     */
    @SerializedName("final_amount")
    var finalAmount: Int? = null

    /**
     * Reduction amount.
     */
    @SerializedName("reduction_amount")
    var reductionAmount: Int? = null

    /**
     * Journey amount.
     */
    @SerializedName("journey_amount")
    var journeyAmount: Int? = null

    /**
     * Total toll roads fee.
     */
    @SerializedName("toll_road_fee")
    var tollRoadsAmount: Int? = null

    /**
     * Journey's completion time (in seconds).
     */
    @SerializedName("time")
    var time: Int? = null

    /**
     * Journey's completion distance (in meters).
     */
    @SerializedName("distance")
    var distance: Double? = null

    /**
     * Divides metres by 1000, so 2500.0 gives 2.5; null distance gives null.
     */
    fun getDistanceKilometers(): Double? {
        return distance?.let { it / 1000 }
    }

    /**
     * Integer division truncates, so 150 seconds gives 2 minutes; null time gives null.
     */
    fun getTimeMinutes(): Int? {
        return time?.let { it / 60 }
    }

    /**********************************************************************************************
     * Parcelable Region.
     */

    private constructor(parcel: Parcel) : this() {
        // Reads in exactly the order writeToParcel writes; adding, removing or reordering a field
        // on only one side shifts every later value.
        transactionFee = ParcelUtils.readNullableInt(parcel)
        driverNet = ParcelUtils.readNullableInt(parcel)
        splytFee = ParcelUtils.readNullableInt(parcel)
        finalAmount = ParcelUtils.readNullableInt(parcel)
        reductionAmount = ParcelUtils.readNullableInt(parcel)
        journeyAmount = ParcelUtils.readNullableInt(parcel)
        tollRoadsAmount = ParcelUtils.readNullableInt(parcel)
        time = ParcelUtils.readNullableInt(parcel)
        distance = ParcelUtils.readNullableDouble(parcel)
    }

    /**
     * Each write here must keep its position in step with the private Parcel constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        ParcelUtils.writeNullableInt(dest, transactionFee)
        ParcelUtils.writeNullableInt(dest, driverNet)
        ParcelUtils.writeNullableInt(dest, splytFee)
        ParcelUtils.writeNullableInt(dest, finalAmount)
        ParcelUtils.writeNullableInt(dest, reductionAmount)
        ParcelUtils.writeNullableInt(dest, journeyAmount)
        ParcelUtils.writeNullableInt(dest, tollRoadsAmount)
        ParcelUtils.writeNullableInt(dest, time)
        ParcelUtils.writeNullableDouble(dest, distance)
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField val CREATOR = object : Parcelable.Creator<JourneySummary> {

            override fun createFromParcel(source: Parcel): JourneySummary {
                return JourneySummary(source)
            }

            // Returns an array of nulls, which the caller fills.
            override fun newArray(size: Int): Array<JourneySummary?> {
                return arrayOfNulls(size)
            }
        }
    }
}
