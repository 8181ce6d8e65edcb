/*
 * Extends BaseMapView with route drawing and touch handling. An encoded polyline is decoded and
 * drawn as a coloured line on top of a wider border line. Touch dispatch can be swallowed through
 * interceptTouches, and the base class's onDown callback is forwarded to onDownLambda.
 */
package io.lanrerel.driver.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.PolylineOptions
import com.zalretro.common.map.BaseMapView
import com.zalretro.common.util.ViewUtil
import io.lanrerel.driver.helpers.MapGeometry
import io.lanrerel.driver.model.model.PolylineStyle
import io.lanrerel.driver.model.model.RoutePolylines
import java.util.ArrayDeque

class SplytCustomMapView : BaseMapView {

    var onDownLambda: (() -> Unit)? = null
    private var interceptTouches = false
    private val pendingEvents = ArrayDeque<Any>()

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun drawEncodedPolyline(encodedPolyline: String, color: Int, style: PolylineStyle): RoutePolylines? {
        return drawPolyline(MapGeometry.decodePolyline(encodedPolyline), color, style)
    }

    /**
     * Both options use the same points. The border gets zIndex 0 and the route zIndex 1, so the
     * route line draws over its border, and both widths are converted from dp to pixels. Nothing
     * is drawn and null is returned when the map isn't ready or there are no points.
     */
    fun drawPolyline(points: List<LatLng>, color: Int, style: PolylineStyle): RoutePolylines? {
        val borderOptions = PolylineOptions().addAll(points)
        val polylineOptions = PolylineOptions().addAll(points)

        borderOptions.color(style.polylineBorderColour)
        borderOptions.width(ViewUtil.dpToPx(style.polylineBorderWidth.toFloat()))
        borderOptions.zIndex(0f)

        polylineOptions.color(color)
        polylineOptions.width(ViewUtil.dpToPx(style.polylineWidth.toFloat()))
        polylineOptions.zIndex(1f)

        return map?.let { map ->
            if (points.isNotEmpty()) {
                val borderLine = map.addPolyline(borderOptions)
                val line = map.addPolyline(polylineOptions)
                RoutePolylines(borderLine, line)
            } else {
                null
            }
        }
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // When interceptTouches is true, the event is reported as handled without reaching the map
        // or its children.
        return interceptTouches || super.dispatchTouchEvent(event)
    }


    override fun onDown() {
        onDownLambda?.invoke()
    }

    override fun getPanTouchDelay(): Long = 75
}
