/*
 * Wraps the two map polylines drawn for one route, a wide one and a regular one. It reads colour
 * and endpoints from them and removes both together; either polyline may be null.
 */
package io.lanrerel.driver.model.model

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Polyline

class RoutePolylines(
        val polylineWide: Polyline?,
        val polyline: Polyline?) {

    /**
     * Reads from the regular polyline only and gives 0 when it is absent.
     */
    val color: Int
        get() = polyline?.color ?: 0

    /**
     * Changes only the regular polyline, so the wide one keeps its colour.
     */
    fun setColor(color: Int) {
        polyline?.color = color
    }

    /**
     * Prefers the regular polyline's first point and falls back to the wide one when the regular
     * polyline is null or has no points.
     */
    fun first(): LatLng? {
        polyline?.points?.firstOrNull()?.let { return it }
        return polylineWide?.points?.firstOrNull()
    }

    /**
     * Uses the same fallback as first(), applied to the last point.
     */
    fun last(): LatLng? {
        polyline?.points?.lastOrNull()?.let { return it }
        return polylineWide?.points?.lastOrNull()
    }

    /**
     * Removes each polyline that exists from the map, and does nothing for a null one.
     */
    fun removeAll() {
        if (polylineWide != null) {
            polylineWide.remove()
        }
        if (polyline != null) polyline.remove()
    }
}
