/*
 * Small conversion helpers: server-time offsets, null-propagating conversions between Location,
 * LatLng and Geopoint, a permission check, polyline decoding and a guarded dialog show.
 */
package io.lanrerel.driver.util

import android.app.Dialog
import android.location.Location
import com.google.android.gms.maps.model.LatLng
import com.zalretro.common.model.Geopoint
import com.zalretro.common.util.PermissionUtils
import com.zalretro.common.view.base.BaseActivity
import io.lanrerel.driver.app.TimeTracker
import io.lanrerel.driver.helpers.MapGeometry
import io.lanrerel.driver.model.config.PermissionConfig

/**
 * Adds TimeTracker.serverTimeOffset; removeServerOffset subtracts it, so the two cancel while
 * that value stays the same.
 */
fun applyServerOffset(timestamp: Long): Long {
    return TimeTracker.serverTimeOffset + timestamp
}

fun removeServerOffset(timestamp: Long): Long {
    return timestamp - TimeTracker.serverTimeOffset
}

/**
 * A null input gives a null output, so callers can chain it on a fix that may be missing.
 */
fun Location?.asLatLng(): LatLng? {
    return if (this != null) LatLng(this.latitude, this.longitude) else null
}

fun LatLng?.asGeopoint(): Geopoint? {
    return if (this != null) Geopoint(this.latitude, this.longitude) else null
}

fun Geopoint.asLatLng(): LatLng {
    return LatLng(latitude, longitude)
}

fun PermissionUtils.missingPermissions(): Array<String> {
    // Keeps the required permission entries not yet granted and returns their permission strings.
    // The array is empty when all are granted.
    val missing = PermissionConfig.REQUIRED_PERMISSIONS_TYPE.filter { !PermissionUtils.hasPermission(it) }
    return missing.map { it.perm }.toTypedArray()
}

fun String.decodePolyline(): List<LatLng> {
    return MapGeometry.decodePolyline(this)
}

fun Dialog.showIfNotFinishing(activity: BaseActivity) {
    // Does nothing while the activity is finishing, so the dialog is shown only for a live
    // activity.
    if (!activity.isFinishing) show()
}
