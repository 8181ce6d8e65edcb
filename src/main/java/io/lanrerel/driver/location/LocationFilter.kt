/*
 * Decides whether a new GPS fix fits the recent movement pattern, and keeps a rolling history of
 * stored fixes. acceptLocation accepts everything until the history holds 24 fixes. After that it
 * compares the jump from the newest stored fix with the average spacing of the history.
 * storeLocation then stores only fixes that carry a time and are at least 25 m from the last one.
 */
package io.lanrerel.driver.location

import android.location.Location
import java.util.LinkedList

class LocationFilter {

    companion object {
        private const val HISTORY_SIZE = 40
        private const val HISTORY_MIN = 24
        private const val DISTANCE_MIN = 25
        private const val DISTANCE_MAX_DIFF = 4
    }

    // Using Linked list because of removeFirst and addLast
    private val recentLocations = LinkedList<Location>()

    fun acceptLocation(locationNew: Location): Boolean {
        val size = recentLocations.size

        if (size >= HISTORY_MIN) {

            var locationPrev: Location? = null
            var distanceAverage = 0f

            // calc average distance
            recentLocations.forEach { locationOld ->
                locationPrev?.let {
                    distanceAverage += locationOld.distanceTo(locationPrev)
                }
                locationPrev = locationOld
            }

            distanceAverage /= size

            val distanceNew = locationNew.distanceTo(locationPrev)
            val distanceDifference = distanceNew - distanceAverage
            val distanceMaxAllowed = distanceAverage * DISTANCE_MAX_DIFF

            // The average is the sum of gaps between consecutive fixes divided by the list size.
            // Example: an average of 30 m allows an excess of 120 m, so a new fix up to 150 m from
            // the last stored one is accepted.
            val isAccepted = distanceDifference <= distanceMaxAllowed

            if (isAccepted) {
                storeLocation(locationNew, distanceNew)
            }
            return isAccepted
        } else if (size > 0) {
            val locationOld = recentLocations.last
            val distance = locationNew.distanceTo(locationOld)
            storeLocation(locationNew, distance)
        } else {
            // The first fix is stored with no time or distance check, which gives later fixes a
            // reference point.
            recentLocations.add(locationNew)
        }
        return true
    }

    private fun storeLocation(locationNew: Location, distance: Float) {
        if (locationNew.time > 0 && distance >= DISTANCE_MIN) {
            recentLocations.add(locationNew)
            // Drops the oldest fix once the list reaches 40, so at most 39 remain after each
            // store.
            if (recentLocations.size >= HISTORY_SIZE) {
                recentLocations.removeFirst()
            }
        }
    }

}
