package io.lanrerel.driver.model.model

import io.lanrerel.driver.model.config.LocationSettings

enum class PolylineStyle(val polylineBorderColour: Int, val polylineBorderWidth: Int, val polylineWidth: Int){
    /**
     * The border width must exceed the line width so that the border stays visible around it.
     */
    NORMAL(LocationSettings.POLYLINE_WIDE_COLOUR, LocationSettings.POLYLINE_WIDE_DEFAULT_WIDTH, LocationSettings.POLYLINE_DEFAULT_WIDTH),
    THIN(LocationSettings.POLYLINE_WIDE_COLOUR, LocationSettings.POLYLINE_WIDE_NARROW_WIDTH, LocationSettings.POLYLINE_NARROW_WIDTH)
}
