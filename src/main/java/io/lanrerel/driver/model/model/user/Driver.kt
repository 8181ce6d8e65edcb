/*
 * Extends the shared user profile with a driver type and adds the car, partner, status, state,
 * location and current-assignment ids read from JSON. The getters for current and location create
 * their backing objects on first use, so callers get a non-null object to read or write.
 */
package io.lanrerel.driver.model.model.user

import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.SerializedName
import com.zalretro.common.model.UserProfile
import com.zalretro.common.util.ViewUtil
import io.lanrerel.driver.model.model.location.LocationPoint
import java.io.Serializable

class Driver : UserProfile(UserProfile.UserType.DRIVER), Serializable {
    @SerializedName("current")
    private var current: Current? = null

    @SerializedName("geo")
    private var geo: LocationPoint? = null

    @SerializedName("car")
    var car: Car? = null
        private set

    @SerializedName("status")
    var status: DriverStatus? = null
        private set

    @SerializedName("state")
    var state: DriverState? = null

    @SerializedName("partner")
    var partner: Partner? = null

    fun isActive(): Boolean {
        return status == DriverStatus.ACTIVE
    }

    fun isOnline(): Boolean {
        // A null state counts as online; only OFFLINE returns false.
        return state !== DriverState.OFFLINE
    }

    fun getCurrent(): Current {
        // Lazily creates and stores an empty Current, so later calls and setters act on that same
        // instance.
        if (current == null) {
            current = Current()
        }
        return current!!
    }

    fun setCurrent(current: Current?) {
        this.current = current
    }

    fun getLatLng(): LatLng? {
        // Returns null when no geo point exists yet.
        return if (geo != null) geo?.latLng else null
    }

    fun setLatLng(latLng: LatLng) {
        // Creates a LocationPoint on first use, then stores the coordinates converted by
        // ViewUtil.toGeopoint.
        if (geo == null) {
            geo = LocationPoint()
        }
        geo?.location = ViewUtil.toGeopoint(latLng)
    }

    /**
     * As an inner class, each Current holds a reference to the Driver that created it.
     */
    inner class Current : Serializable {
        @SerializedName("journey_id")
        var journeyId: String? = null

        @SerializedName("voting_id")
        var votingId: String? = null

        @SerializedName("driver_lookup_id")
        var driverLookupId: String? = null
    }
}
