package io.lanrerel.driver.model.model

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.d

class RoutePolylines(
        val polylineWide: d?,
        val polyline: d?) {

    /**
     * Gives 0 when the inner polyline is absent.
     */
    val color: Int
        get() = polyline?.c() ?: 0

    fun setColor(color: Int) {
        polyline?.a(color)
    }

    /**
     * Prefers the inner polyline's first point and falls back to the wide one when the inner is
     * absent or empty.
     */
    fun first(): LatLng? {
        polyline?.b()?.firstOrNull()?.let { return it }
        return polylineWide?.b()?.firstOrNull()
    }

    fun last(): LatLng? {
        polyline?.b()?.lastOrNull()?.let { return it }
        return polylineWide?.b()?.lastOrNull()
    }

    /**
     * Removes both polylines, skipping whichever is null.
     */
    fun removeAll() {
        if (polylineWide != null) {
            polylineWide.a()
        }
        if (polyline != null) polyline.a()
    }
}
