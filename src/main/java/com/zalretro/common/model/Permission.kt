package com.zalretro.common.model

import android.Manifest

/**
 * The different permission intended to cover all possibilities of permission
 * checks
 */
enum class Permission
/**
 * Instantiates a new permission.
 * @param perm The permission value
 */
private constructor(
        /**
         * Gets the permission value of the instance
         * @return the permission's value
         */
        val perm: String) {

    /**
     * The Camera permission.
     */
    CAMERA(Manifest.permission.CAMERA),
    /**
     * The Location permission.
     */
    LOCATION(Manifest.permission.ACCESS_FINE_LOCATION),
    /**
     * The Storage permission.
     */
    STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE),

    /**
     * The Phone permission.
     */
    PHONE(Manifest.permission.CALL_PHONE),

    /**
     * The overlay permission.
     */
    ALERT_WINDOW(Manifest.permission.SYSTEM_ALERT_WINDOW);
}
