package com.zalretro.common.map.animation

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.zalretro.common.map.animation.MarkerManager.MarkerItem
import java.util.LinkedList

/**
 * Animator used when a PolylineDelegate is set. The trail buffer is sized by NUM_TAIL_SEGMENTS.
 */
internal class PolylineAnimator(private val polylineDelegate: PolylineDelegate,
                                owner: MarkerItem?, marker: Marker) : BaseMarkerAnimator(owner, marker) {

    /** The path of waypoints.  */
    private var path: LinkedList<LatLng>? = null

    /** The animated trail points.  */
    private var points: ArrayList<LatLng>? = null

    /** The buffer for storing the trail points.  */
    private val buffer: TrailBuffer = TrailBuffer(NUM_TAIL_SEGMENTS.toDouble())

    override fun cancel() {
        // The animation is stopped first, and then the path and trail data it draws from are
        // cleared.
        cancelAnimator()
        // The path and points may never have been created, so they are only cleared when present.
        path?.clear()
        points?.clear()
        buffer.clear()
    }

    /** Stops the ongoing animation.  */
    private fun cancelAnimator() {
        if (animator != null) {
            animator!!.cancel()
            animator = null
        }
    }
}
