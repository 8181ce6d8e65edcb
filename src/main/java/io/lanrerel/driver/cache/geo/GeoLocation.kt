/*
 * Wraps an optional Geopoint with a validity flag, building it from a LatLng or a Location and
 * reading it back as coordinates or a LatLng.
 */
package io.lanrerel.driver.cache.geo

import android.location.Location
import com.google.android.gms.maps.model.LatLng
import com.zalretro.common.model.Geopoint
import com.zalretro.common.util.ViewUtil

class GeoLocation(
        private val point: Geopoint?,
        private val valid: Boolean
) {

    constructor(latLng: LatLng, valid: Boolean) : this(ViewUtil.toGeopoint(latLng), valid)

    constructor(location: Location, valid: Boolean) : this(Geopoint(location), valid)

    val isValid: Boolean
        @JvmName("isValid")
        get() = valid

    /**
     * With no point, both coordinates read as 0.0, which looks like a real position, so check
     * isValid or the point first.
     */
    val latitude: Double
        get() = if (point == null) 0.0 else point.latitude.toDouble()

    val longitude: Double
        get() = if (point == null) 0.0 else point.longitude.toDouble()

    fun toLatLng(): LatLng? = ViewUtil.toLatLng(point)

}
