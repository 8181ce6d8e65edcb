package io.lanrerel.driver.model.model

enum class PolylineStyle(val polylineBorderColour: Int, val polylineBorderWidth: Int, val polylineWidth: Int){
    /**
     * -0x1 is 0xFFFFFFFF as an ARGB int, which is opaque white. The border width must exceed the
     * line width so that the border stays visible around it.
     */
    NORMAL(-0x1, 8, 5),
    THIN(-0x1, 5, 3)
}
