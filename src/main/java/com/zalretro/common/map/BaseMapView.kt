package com.zalretro.common.map

import android.app.Activity
import android.app.FragmentManager
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.zalretro.common.map.listener.MapMoveListener

/**
 * A map view that keeps its GoogleMap, connects to the fragment that hosts it (a MapHost) and
 * reports drags of the map to a MapMoveListener.
 */
open class BaseMapView : com.google.android.gms.maps.MapView, MapView {

    var map: GoogleMap? = null
        private set

    private var moveListener: MapMoveListener? = null
    private var downTime = 0L
    private var downX = 0f
    private var downY = 0f
    private var moving = false

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        // Until the map is ready this property stays null, so callers must check it before use.
        getMapAsync(OnMapReadyCallback { map = it })
    }

    fun setOnMapMoveListener(listener: MapMoveListener?) {
        moveListener = listener
    }

    /** Called when a finger touches the map. */
    open fun onDown() {
    }

    /** Time a finger must stay down before its movement counts as a drag, in milliseconds. */
    open fun getPanTouchDelay(): Long = 100

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Posted, so the hosting fragment has finished setting up its views.
        post { refresh() }
    }

    /** Finds the host fragment of this view and tells it that the view and the map are ready. */
    fun refresh() {
        // Without a host the view stays unreported. This also happens when the context is not an
        // Activity itself.
        val host = findHost((context as? Activity)?.fragmentManager) ?: return
        host.onMapViewReady(this)
        // This asks for the map per host, so each refresh reaches the host that was found, even
        // after the first callback.
        getMapAsync(OnMapReadyCallback { host.onMapReady(it) })
    }

    private fun findHost(manager: FragmentManager?): MapHost? {
        for (fragment in manager?.fragments ?: emptyList()) {
            // Only a fragment whose view exists and which returns this exact instance counts, so
            // another fragment's map is not claimed.
            if (fragment is MapHost && fragment.view != null && fragment.provideMapView() === this) {
                return fragment
            }
            // The search is depth-first, so a parent that matches wins over its child fragments.
            findHost(fragment.childFragmentManager)?.let { return it }
        }
        return null
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downTime = event.eventTime
                downX = event.x
                downY = event.y
                onDown()
            }
            MotionEvent.ACTION_MOVE -> {
                val slop = ViewConfiguration.get(context).scaledTouchSlop
                val dragged = Math.hypot((event.x - downX).toDouble(), (event.y - downY).toDouble()) > slop
                // A drag starts only past the touch slop and after the delay. With a 16 px slop, a
                // 20 px move 120 ms after down starts one. It starts once per gesture.
                if (!moving && dragged && event.eventTime - downTime >= getPanTouchDelay()) {
                    moving = true
                    moveListener?.onMoveStarted()
                    moveListener?.onUserMoveStarted()
                }
                if (moving) {
                    moveListener?.onMove()
                }
            }
            // Cancel ends a drag as well, so every onMoveStarted gets a matching onMoveFinished.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (moving) {
                    moving = false
                    moveListener?.onMoveFinished()
                }
            }
        }
        // Events are always passed on, so the map still pans itself.
        return super.dispatchTouchEvent(event)
    }
}
