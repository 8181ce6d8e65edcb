/*
 * Lists the permissions the app asks for, tying each one to its title, rationale, two icons and
 * the shared common permission type.
 */
package io.lanrerel.driver.model.model

import android.content.Context
import com.oga.driver.R
import io.lanrerel.driver.helpers.AppNameSubstitutor

/**
 * permissionName, rationale, iconDeny and iconGranted hold Android resource ids, not text or
 * images.
 */
enum class Permission(val permissionName: Int, val rationale: Int, val iconDeny: Int, val iconGranted: Int, val type: com.zalretro.common.model.Permission) {
    LOCATION(R.string.missing_perms_location_title, R.string.missing_perms_location_rationale, R.drawable.icon_perm_location_grey, R.drawable.icon_perm_location_blue, com.zalretro.common.model.Permission.LOCATION),
    STORAGE(R.string.missing_perms_storage_title, R.string.missing_perms_storage_rationale, R.drawable.icon_perm_storage_grey, R.drawable.icon_perm_storage_blue, com.zalretro.common.model.Permission.STORAGE),
    PHONE(R.string.missing_perms_phone_title, R.string.missing_perms_phone_rationale, R.drawable.icon_perm_phone_grey, R.drawable.icon_perm_phone_blue, com.zalretro.common.model.Permission.PHONE),
    /**
     * Uses the same icon resources as STORAGE.
     */
    ALERT_WINDOW(R.string.missing_perms_window_overlay_title, R.string.missing_perms_window_overlay_rationale, R.drawable.icon_perm_storage_grey, R.drawable.icon_perm_storage_blue, com.zalretro.common.model.Permission.ALERT_WINDOW);

    /**
     * Resolves the title resource with the app name substituted in. It falls back to an empty
     * string when the substitutor returns null, so callers never get null.
     */
    fun getName(context: Context): String {
        return AppNameSubstitutor.replaceAppNameFromResource(context, permissionName) ?: ""
    }

    /**
     * Works like getName, but for the rationale resource.
     */
    fun getRationale(context: Context): String {
        return AppNameSubstitutor.replaceAppNameFromResource(context, rationale) ?: ""
    }
}
