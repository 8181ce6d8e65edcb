/*
 * Fixes the required permissions as storage, location and phone, and derives their type array
 * once, in the same order, at initialization.
 */
package io.lanrerel.driver.model.config

import com.zalretro.common.model.Permission as PermissionType
import io.lanrerel.driver.model.model.Permission

object PermissionConfig {

    val REQUIRED_PERMISSIONS: Array<Permission> = arrayOf(Permission.STORAGE, Permission.LOCATION, Permission.PHONE)

    /**
     * Types of the [REQUIRED_PERMISSIONS].
     */
    val REQUIRED_PERMISSIONS_TYPE: Array<PermissionType> = REQUIRED_PERMISSIONS.map { it.type }.toTypedArray()

}
