package com.zalretro.common.map

import com.google.android.gms.maps.OnMapReadyCallback

/**
 * A view that hands out its map once the map is ready.
 */
interface MapView {
    /**
     * BaseMapView meets this through the inherited Google MapView method of the same signature.
     */
    fun getMapAsync(callback: OnMapReadyCallback)
}
