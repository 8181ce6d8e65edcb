/*
 * Top-level Kotlin extensions and functions for coordinates, view visibility, density conversion,
 * resources, intent flags, drawable rendering and view lookup. The ViewUtil object repeats each
 * one as a plain call with the receiver passed first. Coordinate helpers convert between LatLng,
 * Geopoint, Location and Geocode. Null input maps to Geopoint(0.0, 0.0) or to a null LatLng.
 * Resource helpers read through CommonContext.instance, while dp conversion uses the system
 * display density.
 */
package com.zalretro.common.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.location.Location
import android.os.Looper
import android.support.annotation.ColorRes
import android.support.annotation.DimenRes
import android.support.annotation.IdRes
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.maps.model.LatLng
import com.zalretro.common.CommonContext
import com.zalretro.common.model.Geocode
import com.zalretro.common.model.Geopoint

fun LatLng.distanceMeters(latLng: LatLng): Float {
    // distanceBetween can also write the initial bearing into the second slot. Only the distance
    // in meters at index 0 is returned.
    val result =  FloatArray(2)
    Location.distanceBetween(latitude, longitude, latLng.latitude, latLng.longitude, result)
    return result[0]
}

fun LatLng?.toGeopoint(): Geopoint {
    var result: Geopoint = Geopoint(0.0, 0.0)
    this?.let {
        result =  Geopoint(it.latitude, it.longitude)
    }

    return result
}

fun LatLng.toLocation(): Location {
    // The provider string "point" is only a label; only latitude and longitude are set.
    val result = Location("point")
        result.latitude = latitude
    result.longitude = longitude
    return result
}

fun Geopoint?.toLatLng(): LatLng? {
    var result: LatLng? = null
    this?.let {
        result = LatLng(it.latitude, it.longitude)
    }

    return result
}

fun Geocode?.geocodeToLatLng(): LatLng? {
    var result: LatLng? = null
    this?.let {
        result = it.location.toLatLng()
    }

    return result
}

// Display density of the system resources, read once on first use.
private val density by lazy { Resources.getSystem().displayMetrics.density }

val View.isVisible: Boolean
get() {
    return visibility == View.VISIBLE
}

fun View.setVisible(visibility: Boolean?) {
    // Null and false both map to GONE, so the view also gives up its layout space. INVISIBLE is
    // never set.
    if (visibility?: false) {
        this.visibility = View.VISIBLE
    }
    else {
        this.visibility = View.GONE
    }
}

/**
 * Truncates toward zero: with density 2.625, 10 dp gives 26.25, which returns 26.
 */
fun dpToPxInt(value: Int): Int = (value * density).toInt()

fun dpToPx(value: Float): Float = value * density

/**
 * Reads through CommonContext.instance, so no caller context is needed. The resources and
 * configuration used are that context's.
 */
fun getDimen(@DimenRes resId: Int): Float {
    return CommonContext.instance.getDimension(resId)
}

fun getDimenPixelSize(@DimenRes resId: Int): Int {
    return CommonContext.instance.getDimensionPixelSize(resId)
}

fun getColor(@ColorRes resId: Int): Int {
    return ContextCompat.getColor(CommonContext.instance, resId)
}

fun Context.getDimension(@DimenRes resId: Int): Float {
    return resources.getDimension(resId)
}

fun Context.getDimensionPixelSize(@DimenRes resId: Int): Int {
    return resources.getDimensionPixelSize(resId)
}

fun ViewGroup.inflateView(layoutId: Int, attachToRoot: Boolean = false) : View {
    // Passing this as the parent gives the inflated root its layout parameters. With attachToRoot
    // true, the parent is returned instead of the new view.
    return LayoutInflater.from(context).inflate(layoutId, this, attachToRoot)
}

fun Intent.withClearTop(): Intent = addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

fun Intent.withNewTask(): Intent = addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

/**
 * Together the flags bring an existing instance of the target activity to the top and clear the
 * activities above it. That instance receives the intent through onNewIntent instead of being
 * recreated.
 */
fun Intent.withSingleTopClearTop(): Intent {
    return addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
}

fun Drawable.toBitmap(
    config: Bitmap.Config = Bitmap.Config.ARGB_8888
): Bitmap {
    var bitmap: Bitmap

    // The drawable is drawn at its intrinsic size, so it must report a positive width and height
    // for createBitmap to succeed. setBounds also changes the drawable's own bounds.
    setBounds(0, 0, intrinsicWidth, intrinsicHeight)
    bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, config)

    val canvas = Canvas(bitmap)
    draw(canvas)
    return bitmap
}

/**
 * true if current thread is main thread
 */
fun isMainThread() = Looper.getMainLooper() == Looper.myLooper()

fun <T : View> View.findViewAndBindClick(@IdRes idRes: Int, listener: ((View) -> Unit)? = null): T {
    // The cast to T is unchecked, so the caller must choose a T that matches the view's actual
    // type.
    val result = findViewById(idRes) as T

    listener?.let {
        // setOnClickListener needs a View.OnClickListener, so the lambda is wrapped in
        // ClickAdapter. With no listener, any existing click listener is kept.
        val internalListener: View.OnClickListener = ClickAdapter(it)
        result.setOnClickListener(internalListener)
    }
    return result
}

fun <T : View> Activity.findActivityViewAndBindClick(@IdRes idRes: Int, listener: ((View) -> Unit)? = null): T {
    // Searching from the window's decor view covers the whole activity layout.
    return window.decorView.findViewAndBindClick<T>(idRes, listener)
}

/**
 * The functions above in the form callers use through the object: the receiver comes first.
 */
object ViewUtil {
    fun distanceMeters(from: LatLng, to: LatLng): Float = from.distanceMeters(to)

    fun toGeopoint(latLng: LatLng?): Geopoint = latLng.toGeopoint()

    fun toLocation(latLng: LatLng): Location = latLng.toLocation()

    fun toLatLng(geopoint: Geopoint?): LatLng? = geopoint.toLatLng()

    fun geocodeToLatLng(geocode: Geocode?): LatLng? = geocode.geocodeToLatLng()

    fun isVisible(view: View): Boolean = view.isVisible

    fun setVisible(view: View, visibility: Boolean?) = view.setVisible(visibility)

    fun dpToPxInt(value: Int): Int = com.zalretro.common.util.dpToPxInt(value)

    fun dpToPx(value: Float): Float = com.zalretro.common.util.dpToPx(value)

    fun getDimen(@DimenRes resId: Int): Float = com.zalretro.common.util.getDimen(resId)

    fun getDimenPixelSize(@DimenRes resId: Int): Int = com.zalretro.common.util.getDimenPixelSize(resId)

    fun getColor(@ColorRes resId: Int): Int = com.zalretro.common.util.getColor(resId)

    fun inflateView(parent: ViewGroup, layoutId: Int, attachToRoot: Boolean = false): View =
            parent.inflateView(layoutId, attachToRoot)

    fun withClearTop(intent: Intent): Intent = intent.withClearTop()

    fun withNewTask(intent: Intent): Intent = intent.withNewTask()

    fun withSingleTopClearTop(intent: Intent): Intent = intent.withSingleTopClearTop()

    fun toBitmap(drawable: Drawable): Bitmap = drawable.toBitmap()

    fun isMainThread(): Boolean = com.zalretro.common.util.isMainThread()

    /**
     * Returns a plain View; callers that need a subtype cast the result themselves.
     */
    fun findViewAndBindClick(view: View, @IdRes idRes: Int, listener: ((View) -> Unit)? = null): View =
            view.findViewAndBindClick<View>(idRes, listener)

    fun findActivityViewAndBindClick(activity: Activity, @IdRes idRes: Int, listener: ((View) -> Unit)? = null): View =
            activity.findActivityViewAndBindClick<View>(idRes, listener)
}
