/*
 * Extends the action bar drawer toggle so that each drawer event is handled by the base toggle and
 * then passed to one optional listener set through setDrawerListener.
 */
package com.zalretro.common.util.shared

import android.app.Activity
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.widget.Toolbar
import android.view.View

/**
 * Drawer toggle that also forwards the drawer events to an optional
 * {@link DrawerLayout.DrawerListener}.
 */
class DrawerToggle(activity: Activity, layout: DrawerLayout?, toolbar: Toolbar?,
                   openDrawerContentDescRes: Int, closeDrawerContentDescRes: Int) :
        ActionBarDrawerToggle(activity, layout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes) {
    /**
     * While this is null, events reach only the base toggle; calling setDrawerListener again
     * replaces the previous listener.
     */
    private var listener: DrawerLayout.DrawerListener? = null

    fun setDrawerListener(listener: DrawerLayout.DrawerListener?) {
        this.listener = listener
    }

    /**
     * Each override calls the base class first and the listener second, so the toggle has already
     * handled the event when the listener sees it.
     */
    override fun onDrawerOpened(drawerView: View?) {
        super.onDrawerOpened(drawerView)

        listener?.onDrawerOpened(drawerView)
    }

    override fun onDrawerClosed(drawerView: View?) {
        super.onDrawerClosed(drawerView)

        listener?.onDrawerClosed(drawerView)
    }

    override fun onDrawerSlide(drawerView: View?, slideOffset: Float) {
        super.onDrawerSlide(drawerView, slideOffset)

        listener?.onDrawerSlide(drawerView, slideOffset)
    }

    override fun onDrawerStateChanged(newState: Int) {
        super.onDrawerStateChanged(newState)

        listener?.onDrawerStateChanged(newState)
    }
}
