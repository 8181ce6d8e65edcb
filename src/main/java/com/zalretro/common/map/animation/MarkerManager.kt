/*
 * Keeps map markers in step with items keyed by marker id. An item seen for the first time waits
 * in pendingItems until the map is ready. insertMarker then builds the Marker, wraps it with an
 * animator, hands the result back to the item and records it in animators. Later updates for a
 * known id go straight to the item's updateMarker, and clear removes every marker and cancels its
 * animator.
 */
package com.zalretro.common.map.animation

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.zalretro.common.map.MapView

class MarkerManager<T : MarkerManager.MarkerItem> internal constructor(private val mapView: MapView) {

    /** Mapping of existing animated markers for each visible marker.  */
    private val animators = HashMap<String, AnimatedMarker>()

    /** Mapping of markers that have been added or updated, but not fully initialized.  */
    private val pendingItems = HashMap<String, T>()
    fun addOrUpdate(item: T) {
        val markerId = item.markerId
        val animatedMarker = animators[markerId]
        if (animatedMarker != null) {
            item.updateMarker(animatedMarker)
        } else {
            addPending(item)
        }
    }

    fun clear() {
        for (marker in animators.values) {
            marker.clear()
        }
        animators.clear()
        pendingItems.clear()
    }

    val positions: List<LatLng>
        get() {
            val positions = ArrayList<LatLng>()
            for (animatedMarker in animators.values) {
                positions.add(animatedMarker.marker.position)
            }
            return positions
        }

    private fun addPending(item: T) {
        val markerId = item.markerId
        // put returns null only for an id not already pending, so repeated updates before the map
        // is ready queue one callback, and the latest item replaces the earlier one.
        if (pendingItems.put(markerId, item) == null) {
            mapView.getMapAsync(OnMapReadyCallback { googleMap -> insertMarker(googleMap, markerId) })
        }
    }

    private fun insertMarker(googleMap: GoogleMap, markerId: String) {
        // The item is removed before the checks, so an id that is dropped here can be scheduled
        // again by a later addOrUpdate; an id that is already animated is skipped so it never gets
        // a second marker.
        val item = pendingItems.remove(markerId)
        if (item == null || animators.containsKey(markerId)) {
            return
        }
        val markerOpts = item.createMarker()
        // With no position or no created marker the item is dropped, and it stays out of both maps
        // until addOrUpdate is called again.
        if (markerOpts.position == null) {
            return
        }
        val marker = googleMap.addMarker(markerOpts)
        if (marker == null) {
            return
        }
        val animator = createAnimator(item, marker)
        val animatedMarker = AnimatedMarker(marker, animator)
        item.updateMarker(animatedMarker)
        animators.put(markerId, animatedMarker)
    }

    interface MarkerItem {
        val markerId: String
        fun createMarker(): MarkerOptions
        fun updateMarker(animatedMarker: AnimatedMarker?)
    }

    class AnimatedMarker(val marker: Marker, private val animator: Cancellable) {
        fun clear() {
            marker.remove()
            animator.cancel()
        }

    }

    /** Selection states of an item.  */
    enum class SelectionState {
        UNSELECTED,SELECTED
    }

    private var polylineDelegate: PolylineDelegate? = null
    /**
     * Trail animation is chosen only when a polyline delegate is set; otherwise the plain
     * MarkerAnimator is used.
     */
    private fun createAnimator(owner: T, marker: Marker): BaseMarkerAnimator {
        val delegate = polylineDelegate
        return if (delegate != null) PolylineAnimator(delegate, owner, marker) else MarkerAnimator(owner, marker)
    }

}
