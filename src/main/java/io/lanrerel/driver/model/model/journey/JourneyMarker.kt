/*
 * Adapts a journey point to the marker manager: it builds map options from the current location
 * and refreshes an existing marker in place. Each marker gets the same tinted big pin icon,
 * whatever its journey or action type.
 */
package io.lanrerel.driver.model.model.journey

import android.graphics.Bitmap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.zalretro.common.map.animation.MarkerManager.AnimatedMarker
import com.zalretro.common.map.animation.MarkerManager.MarkerItem
import com.zalretro.common.map.animation.MarkerManager.SelectionState
import com.zalretro.common.util.ViewUtil
import com.oga.driver.R
import io.lanrerel.driver.helpers.IconTinter
import io.lanrerel.driver.model.model.action.ActionType

class JourneyMarker(val id: String?, var location: LatLng?) : MarkerItem {

    var journeyType: JourneyType? = JourneyType.CLASSIC

    var actionType: ActionType? = ActionType.PICK_UP

    /**
     * Location must be set before this call, since a null location throws here.
     */
    override fun createMarker(): MarkerOptions {
        return MarkerOptions()
                .position(location!!)
                .icon(BitmapDescriptorFactory.fromBitmap(markerBitmap))
    }

    /**
     * Does nothing when the wrapper or its marker is null; otherwise reapplies the icon and the
     * current location.
     */
    override fun updateMarker(markerWrapper: AnimatedMarker?) {
        markerWrapper?.marker?.apply {
            setIcon(BitmapDescriptorFactory.fromBitmap(markerBitmap))
            position = location
        }
    }

    /**
     * Falls back to the action type's text when id is null, so two such markers with the same
     * action share an id.
     */
    override val markerId: String get() {
        return id ?: String.format("%s", actionType)
    }

    fun getMarkerBaseRotation(): Float {
        return 0f;
    }

    fun getState(): SelectionState? {
        return SelectionState.UNSELECTED
    }

    fun setState(state: SelectionState) {

    }

    /**
     * Loads and rasterizes the icon again on every access; nothing is cached.
     */
    private val markerBitmap: Bitmap
        get() =
            ViewUtil.toBitmap(IconTinter.loadIcon(R.drawable.vector_pin_big))
}
