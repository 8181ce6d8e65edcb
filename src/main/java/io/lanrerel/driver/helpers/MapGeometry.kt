/*
 * Geometry helpers for the map. They compare two camera positions, compare coordinates truncated
 * to a number of decimal digits, and decode an encoded polyline string into a list of LatLng
 * points.
 */
package io.lanrerel.driver.helpers

import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import io.lanrerel.driver.Logger

object MapGeometry {
    fun isSameView(position1: CameraPosition?, position2: CameraPosition?): Boolean {
        var same = false
        // The same instance, or both null, counts as the same view; exactly one null falls through
        // and gives false.
        if (position1 === position2) {
            same = true
        } else if (position1 != null && position2 != null) {
            val latLng1 = position1.target
            val latLng2 = position2.target
            same =
                roundedEquals(latLng1.latitude, latLng2.latitude, 5) &&
                        roundedEquals(latLng1.longitude, latLng2.longitude, 5) &&
                        position1.zoom == position2.zoom &&
                        position1.tilt == position2.tilt &&
                        position1.bearing == position2.bearing
        }
        return same
    }

    /**
     * Scales both values by 10^digitsAfterDot and truncates them to Int, so it compares truncated
     * rather than rounded values. With 5 digits, 51.123451 and 51.123459 both become 5112345 and
     * are equal, while 51.123449 and 51.123451 become 5112344 and 5112345 and differ.
     */
    fun roundedEquals(lat1: Double, lat2: Double, digitsAfterDot: Int): Boolean {
        return (Math.pow(10.0, digitsAfterDot.toDouble()) * lat1).toInt() == (Math.pow(
            10.0,
            digitsAfterDot.toDouble()
        ) * lat2).toInt()
    }

    fun decodePolyline(encodedPath: String): List<LatLng> {
        val len = encodedPath.length
        val path = ArrayList<LatLng>()
        var index = 0
        var lat = 0
        var lng = 0

        // Each pass reads one latitude delta and one longitude delta. Every value spans several
        // characters, each carrying five bits, and reading stops at the first character below the
        // continuation threshold.
        while (index < len) {
            var result = 1
            var shift = 0
            var b: Int
            do {
                b = encodedPath[index++].toInt() - 63 - 1
                result += b shl shift
                shift += 5
            } while (b >= 0x1f)
            // A set low bit marks a negative delta stored in inverted form. The deltas accumulate
            // into lat and lng, and these are scaled by 1e-5 into degrees.
            lat += if (result and 1 != 0) (result shr 1).inv() else result shr 1

            result = 1
            shift = 0
            do {
                b = encodedPath[index++].toInt() - 63 - 1
                result += b shl shift
                shift += 5
            } while (b >= 0x1f)
            lng += if (result and 1 != 0) (result shr 1).inv() else result shr 1

            path.add(LatLng(lat * 1e-5, lng * 1e-5))
        }

        Logger.logDebug("POLYLINE had %d points - do we need to preallocate?", path.size)
        return path
    }
}
