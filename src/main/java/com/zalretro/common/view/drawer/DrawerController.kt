package com.zalretro.common.view.drawer

import android.support.v7.widget.Toolbar

/**
 * The navigation drawer of an activity, as BaseActivity drives it.
 */
interface DrawerController {
    fun attachToolbar(toolbar: Toolbar)

    fun openDrawer()

    fun closeDrawer()

    fun setDrawerEnabled(enabled: Boolean)

    fun isDrawerOpen(): Boolean
}
