package com.zalretro.common.map.animation

import com.google.android.gms.maps.model.Marker
import com.zalretro.common.map.animation.MarkerManager.MarkerItem
import com.google.android.gms.maps.model.LatLng
import java.util.LinkedList

/**
 * Default animator, used when no polyline delegate is set.
 */
internal class MarkerAnimator(owner: MarkerItem?, marker: Marker) : BaseMarkerAnimator(owner, marker) {
    /** The path of waypoints.  */
    private val path: LinkedList<LatLng> = LinkedList<LatLng>()

    /** The deadline of the ongoing animation; Long.MAX_VALUE when idle.  */
    private var deadline: Long = 0

    /** The queued transitions.  */
    private val queue: LinkedList<Any> = LinkedList<Any>()

    /**
     * Stops the animator's movement and clears the position and path fields.
     */
    override fun cancel() {
        // A full cancel also forgets the position, so the next animation starts without a previous
        // point.
        reset(true)
    }

    /**
     * Resets all fields on the animator and ends the ongoing animation, if any.
     */
    @Synchronized
    fun reset(resetPosition: Boolean) {
        // Long.MAX_VALUE marks the animator as idle, so it must be set before anything else is
        // cleared.
        deadline = Long.MAX_VALUE
        path.clear()
        queue.clear()
        // Pass false to keep the last known position while dropping the path and queued
        // transitions.
        if (resetPosition) {
            position = null
        }
        // Cancel the animator before releasing it, so a running animation does not keep moving the
        // marker after the reset.
        if (animator != null) {
            animator!!.cancel()
            animator = null
        }
    }

    companion object
}
