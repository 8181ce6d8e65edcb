/*
 * Wraps runtime-permission, overlay and battery-optimization checks for the application taken from
 * CommonContext. A flag computed once from the app's targetSdkVersion is combined with the device
 * SDK check: if either is below M, permission checks report granted, while request and rationale
 * calls do nothing. Request helpers first drop already granted permissions through
 * isPermissionGranted, and result helpers read the permission and result arrays from a permission
 * callback, requiring equal lengths. Settings helpers build "package:" URIs that open the app
 * details, overlay and battery-optimization screens.
 */
package com.zalretro.common.util

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.Application
import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import com.zalretro.common.CommonContext
import com.zalretro.common.model.Permission

@TargetApi(Build.VERSION_CODES.M)
object PermissionUtils {

    // to determine that we target API>=23
    private var targetsMarshmallow: Boolean = false

    /**
     * Runs on first access to the object; if the exception is caught the flag stays false, so
     * every check behaves as on a pre-M target and reports granted.
     */
    init {
        try {
            val applicationInfo = app().packageManager.getApplicationInfo(app().packageName, 0)
            // A target of 22 gives false and a target of 23 or higher gives true; a null
            // applicationInfo counts as 0, which gives false.
            targetsMarshmallow = (Build.VERSION_CODES.M <= (applicationInfo?.targetSdkVersion ?: 0))
        } catch (nameNotFoundException: PackageManager.NameNotFoundException) {
            // not sure if it can be thrown if getApplicationInfo with flags = 0 is called
        }
    }

    fun isRuntimePermissionSupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

    /**
     * On a pre-M device or a pre-M target this returns true even for null; once runtime checks
     * apply, null returns false.
     */
    fun isPermissionGranted(permission: String?): Boolean =
        if (isRuntimePermissionSupported() && targetsMarshmallow)
            (permission != null) && app().checkSelfPermission(permission) ==
                PackageManager.PERMISSION_GRANTED
        else true

    fun requestActivityPermissions(activity: Activity, permissions: Array<String>,
                                   requestCode: Int = 125) {
        val ungranted = filterUngranted(permissions)
        // A request code outside 0..127, such as 200, silently skips the request; the default 125
        // passes.
        if (isRuntimePermissionSupported() && targetsMarshmallow &&
            ungranted.isNotEmpty() && isValidRequestCode(requestCode)) {
            activity.requestPermissions(ungranted, requestCode)
        }
    }

    fun requestFragmentPermissions(fragment: Fragment, permissions: Array<String>,
                                   requestCode: Int = 125) {
        val ungranted = filterUngranted(permissions)
        if (isRuntimePermissionSupported() && targetsMarshmallow && ungranted.isNotEmpty() &&
            isValidRequestCode(requestCode)) {
            fragment.requestPermissions(ungranted, requestCode)
        } else if (ungranted.isNotEmpty()) {
            // Unlike the activity variant, ungranted permissions that cannot be requested open the
            // app settings screen instead; nothing opens when all are already granted.
            openAppSettings(fragment.activity, requestCode)
        }
    }

    fun shouldShowRationale(activity: Activity, permission: String): Boolean =
        isRuntimePermissionSupported() && targetsMarshmallow &&
            activity.shouldShowRequestPermissionRationale(permission)

    fun shouldShowRationale(fragment: Fragment, permission: String): Boolean =
        isRuntimePermissionSupported() && targetsMarshmallow &&
            fragment.shouldShowRequestPermissionRationale(permission)

    fun isPermissionRequested(permission: String, permissions: Array<String>,
                              results: IntArray): Boolean {
        // Arrays of different lengths return false without looking at the contents.
        if (!resultsMatchPermissions(results, permissions)) {
            return false
        }
        return permissions.contains(permission)
    }

    fun isPermissionGrantedInResults(permission: String, permissions: Array<String>,
                                     results: IntArray): Boolean {
        // make sure does not throw ArrayIndexOutOfBoundsException & the requested permission in result of granted
        if (!resultsMatchPermissions(results, permissions)) {
            return false
        }
        val permIndex = permissions.indexOf(permission)
        // indexOf takes the first match, so if a name is duplicated only its first result counts.
        return permIndex != -1 && results[permIndex] == PackageManager.PERMISSION_GRANTED
    }

    fun hasPermission(permission: Permission): Boolean = when (permission) {
        // The overlay permission is not checked as a runtime grant; it goes through
        // Settings.canDrawOverlays instead.
        Permission.ALERT_WINDOW -> canDrawOverlays(app())
        else                    -> isPermissionGranted(permission.perm)
    }

    private fun resultsMatchPermissions(results: IntArray, permissions: Array<String>): Boolean =
        permissions.size == results.size

    private fun isValidRequestCode(requestCode: Int): Boolean =
        (requestCode in 0..127)

    /**
     * Below M this is always true, and unlike the other checks it ignores the app's target SDK.
     */
    fun canDrawOverlays(context: Context): Boolean =
        (!isRuntimePermissionSupported() || Settings.canDrawOverlays(context))

    fun requestOverlayPermission(activity: Activity?, requestCode: Int) {
        activity?.startActivityForResult(
            createSettingsIntent(activity, Settings.ACTION_MANAGE_OVERLAY_PERMISSION), requestCode)
    }

    fun openAppSettings(activity: Activity?, requestCode: Int = 125) {
        activity?.apply {
            val intent = createSettingsIntent(this, Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            startActivityForResult(intent, requestCode)
        }
    }

    private fun createSettingsIntent(activity: Activity, action: String): Intent =
        Intent(action, Uri.parse("package:${activity.packageName}"))

    /**
     * A null permission or a null perm string gives false.
     */
    fun isGranted(activity: Activity, permission: Permission?): Boolean =
        permission?.perm != null && areAllGrantedStrings(activity, arrayOf(permission.perm))

    fun areAllGranted(activity: Activity, permissions: Array<Permission>): Boolean =
        areAllGrantedStrings(activity, permissions.map { it.perm }.toTypedArray())

    // returns true even if some of the permissions were denied but you should show rationale
    fun areAllGrantedStrings(activity: Activity, permissions: Array<String>): Boolean =
        permissions.all { isPermissionGranted(it) || shouldShowRationale(activity, it) }

    /**
     * A pre-M device or target returns true without querying PowerManager.
     */
    fun isBatteryOptimizationIgnored(): Boolean =
        if (isRuntimePermissionSupported() && targetsMarshmallow) {
            val packageName = app().packageName
            isIgnoringBatteryOptimizations(packageName)
        } else true

    fun isIgnoringBatteryOptimizations(packageName: String): Boolean =
        (app().getSystemService(Context.POWER_SERVICE) as PowerManager).isIgnoringBatteryOptimizations(packageName)

    /**
     * Uses the application's package, not the passed context's, and opens the screen even when
     * optimizations are already ignored.
     */
    fun requestIgnoreBatteryOptimizations(context: Context) {
        val packageName = app().packageName
        openBatteryOptimizationSettings(context, packageName)
    }

    @SuppressLint("BatteryLife")
    fun openBatteryOptimizationSettings(context: Context, packageName: String) {
        val intent = Intent().apply {
            action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
            data = Uri.parse("package:$packageName")
        }
        context.startActivity(intent)
    }

    // maps the permissions to their names and keeps only the ones not granted yet
    fun toPermissionStrings(permissions: Array<Permission>): Array<String> =
        filterUngranted(permissions.map { it.perm }.toTypedArray())

    /**
     * While runtime checks are inactive every permission counts as granted, so the result is
     * empty.
     */
    fun filterUngranted(permissions: Array<String>): Array<String> =
        permissions.filter { !isPermissionGranted(it) }.toTypedArray()

    /**
     * An empty array returns true, since all is vacuously true.
     */
    fun areAllPermissionsGranted(permissionTypes: Array<Permission>): Boolean =
        permissionTypes.map { it.perm }.all { perm -> isPermissionGranted(perm) }

    /**
     * Read on every call, including in init, so CommonContext.instance must be set before the
     * object is first used.
     */
    private fun app(): Application = CommonContext.instance

}
