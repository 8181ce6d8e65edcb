/*
 * Turns an Android Location fix into a Gson-serializable record. It copies coordinates, bearing,
 * speed and accuracy from the fix, stamps the creation time and server time offset, and attaches a
 * DeviceMetadata built from the fix.
 */
package io.lanrerel.driver.model.model.location

import android.location.Location
import com.google.gson.annotations.SerializedName
import io.lanrerel.driver.app.TimeTracker
import io.lanrerel.driver.location.LocationFilter
import java.util.Date

class TrackedLocation(@Transient val location: Location, date: Date) {
    companion object {
        /**
         * One filter instance is shared by every TrackedLocation.
         */
        val locationFilter = LocationFilter()
    }

    @SerializedName("metadata")
    var metadata: DeviceMetadata? = null

    @SerializedName("time")
    var time: Date = date

    @SerializedName("time_created")
    val timeCreated = System.currentTimeMillis()

    @SerializedName("time_delta")
    val timeDelta = TimeTracker.serverTimeOffset

    @SerializedName("latitude")
    var latitude: Double = location.latitude

    @SerializedName("longitude")
    var longitude: Double = location.longitude

    @SerializedName("bearing")
    var bearing: Double = location.bearing.toDouble()

    @SerializedName("speed")
    var speed: Float = location.speed

    @SerializedName("accuracy")
    var accuracy: Float? = null

    /**
     * Declared after metadata and accuracy, so their null defaults do not overwrite the values set
     * here. Accuracy stays null when the fix has none.
     */
    init {
        generateMetadata()
        if (location.hasAccuracy()) {
            accuracy = location.accuracy
        }
    }

    /**
     * Extras are rendered as key=value pairs joined by ", "; a fix without extras gives "".
     */
    fun generateMetadata() {
        val extras = location.extras

        metadata = DeviceMetadata(
                location.provider,
                locationFilter.acceptLocation(location),
                extras?.keySet()?.joinToString(transform = {"$it=${extras[it]}"}) ?: ""
        )
    }
}
