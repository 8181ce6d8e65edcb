/*
 * Read-only location snapshot that Gson fills from the bearing, location, speed and updated keys.
 * Helpers convert the Geopoint to a map LatLng and the date to epoch milliseconds.
 */
package io.lanrerel.driver.model.model.location

import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.SerializedName
import com.zalretro.common.model.Geopoint
import com.zalretro.common.util.ViewUtil
import java.io.Serializable
import java.util.Date

class LocationPoint : Serializable {
    @SerializedName("bearing")
    var bearing = 0.0
        private set

    @SerializedName("location")
    var location: Geopoint? = null

    @SerializedName("speed")
    var speed = 0.0
        private set

    @SerializedName("updated")
    var updated: Date? = null
        private set

    val latLng: LatLng?
        get() = location?.let { ViewUtil.toLatLng(it) }

    /**
     * A missing update time reads as 0.
     */
    val updatedTime: Long
        get() = updated?.time ?: 0L
}
