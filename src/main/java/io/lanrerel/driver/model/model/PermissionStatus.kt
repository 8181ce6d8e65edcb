/*
 * Pairs a permission with its granted state and picks the matching icon.
 */
package io.lanrerel.driver.model.model

import android.graphics.drawable.Drawable
import io.lanrerel.driver.helpers.IconLoader

class PermissionStatus(val type: Permission, var isGranted: Boolean) {
    /**
     * The icon is loaded on each read, so it follows later changes to isGranted.
     */
    val icon: Drawable?
        get() = IconLoader.loadIcon(if (isGranted) type.iconGranted else type.iconDeny)
}
