/*
 * Holds the state shared by marker animators: the current position and the running ValueAnimator,
 * both cleared by subclasses when the animation is reset or cancelled.
 */
package com.zalretro.common.map.animation

import android.animation.ValueAnimator
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.zalretro.common.map.animation.MarkerManager.MarkerItem

internal abstract class BaseMarkerAnimator(private val owner: MarkerItem?, private val marker: Marker) : Cancellable {
    var position: LatLng? = null
    var animator: ValueAnimator? = null

    companion object {
        /** Width of the trail buffer used by the polyline animator.  */
        const val NUM_TAIL_SEGMENTS = 12
    }

}
