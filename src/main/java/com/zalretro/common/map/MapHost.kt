package com.zalretro.common.map

import android.content.Context
import com.google.android.gms.maps.GoogleMap

/**
 * The screen that owns a BaseMapView: the view finds it through provideMapView and tells it when
 * the view and the map are ready.
 */
interface MapHost {
    fun getHostContext(): Context?

    fun provideMapView(): BaseMapView?

    fun onMapViewReady(mapView: com.google.android.gms.maps.MapView)

    fun onMapReady(map: GoogleMap)

    fun isLocationManagerActive(): Boolean

    /**
     * By default the my-location layer follows the location manager state.
     */
    fun isMyLocationEnabled(): Boolean = isLocationManagerActive()

    fun isMapEnabled(): Boolean = true
}
