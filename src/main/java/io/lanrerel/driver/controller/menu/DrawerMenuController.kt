/*
 * Binds a navigation drawer and its menu list to an activity and turns taps on menu rows into
 * typed selections. attachToolbar finds the RecyclerView and DrawerLayout by id once, then builds
 * a fresh toggle for the given toolbar and leaves the drawer locked. onItemClick maps the tapped
 * item's type string to a constant of the enum given at construction, hands both to the
 * SelectionListener and closes the drawer. drawerLocked is set by setDrawerEnabled, and while it
 * is true openDrawer does nothing.
 */
package io.lanrerel.driver.controller.menu

import android.app.Activity
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import com.zalretro.common.util.shared.DrawerToggle
import com.zalretro.common.view.drawer.DrawerController
import com.oga.driver.R
import io.lanrerel.driver.controller.adapter.menu.MenuAdapter
import io.lanrerel.driver.controller.adapter.menu.MenuItemDecoration
import io.lanrerel.driver.model.model.menu.MenuItem
import io.lanrerel.driver.ui.view.menu.MenuItemView

/**
 * The names of T's constants are matched against MenuItem.type strings, and a tap whose type names
 * no constant is dropped.
 */
abstract class DrawerMenuController<T : Enum<*>>(private val activity: Activity, enumType: Class<T>) : DrawerLayout.DrawerListener,
        DrawerController, MenuItemView.MenuItemListener {

    private var drawerLayout: DrawerLayout? = null
    private var recyclerView: RecyclerView? = null
    private var drawerToggle: ActionBarDrawerToggle? = null
    private var drawerLocked: Boolean = false
    private var selectionListener: SelectionListener<T>? = null

    private val drawerGravity = GravityCompat.START
    private val menuItems: Array<T> = enumType.enumConstants

    interface SelectionListener<in T> {
        /**
         * Called when menu item selected.
         */
        fun onItemSelected(menuItem: MenuItem?, type: T)
    }

    protected abstract fun createAdapter(): MenuAdapter<*>

    fun setSelectionListener(listener: SelectionListener<T>?) {
        this.selectionListener = listener
    }

    override fun attachToolbar(toolbar: Toolbar) {
        if (recyclerView == null) {
            // Without a view_menu view the method returns here and sets up neither the drawer nor
            // the toggle, so a later call tries again.
            val rv = activity.findViewById(R.id.view_menu) as RecyclerView? ?: return
            rv.setHasFixedSize(true)
            rv.adapter = this.createAdapter()
            rv.layoutManager = LinearLayoutManager(this.activity)
            rv.addItemDecoration(MenuItemDecoration())
            recyclerView = rv
        }
        if (drawerLayout == null) {
            // On the first attach no toggle exists yet, so unlockDrawer only changes the lock
            // mode.
            drawerLayout = activity.findViewById(R.id.drawer_layout) as DrawerLayout?
            unlockDrawer()
        }
        // A new toggle is built and registered on every call, even when the views already exist;
        // the previous one is removed first.
        this.drawerToggle?.let { drawerLayout?.removeDrawerListener(it) }
        val drawerToggle = DrawerToggle(activity,
                drawerLayout, toolbar,
                R.string.dialog_generic_ok,  /* "open drawer" description for accessibility */
                R.string.dialog_generic_ok /* "close drawer" description for accessibility */
        )
        drawerLayout?.addDrawerListener(drawerToggle)
        drawerToggle.setDrawerListener(this)
        // Brings the toolbar indicator in line with the drawer's current open or closed state.
        drawerToggle.syncState()
        this.drawerToggle = drawerToggle

        // Each attach ends with the drawer locked closed and the indicator hidden, so
        // setDrawerEnabled(true) must follow before the user can open the drawer.
        setDrawerEnabled(false)
    }

    override fun openDrawer() {
        if (!drawerLocked) {
            drawerLayout?.openDrawer(drawerGravity)
        }
    }

    override fun closeDrawer() {
        drawerLayout?.closeDrawers()
    }

    /**
     * Locked closed stops user swipes, and the indicator is changed only once a toggle exists.
     */
    private fun lockDrawer() {
        drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        if (drawerToggle != null) {
            drawerToggle!!.isDrawerIndicatorEnabled = false
        }
    }

    private fun unlockDrawer() {
        drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
        if (drawerToggle != null) {
            drawerToggle!!.isDrawerIndicatorEnabled = true
        }
    }

    override fun setDrawerEnabled(enabled: Boolean) {
        drawerLocked = !enabled
        if (enabled) {
            unlockDrawer()
        } else {
            lockDrawer()
        }
    }

    override fun onDrawerOpened(drawerView: View) {

    }

    override fun onDrawerClosed(drawerView: View) {
    }

    override fun onDrawerStateChanged(newState: Int) {

    }

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
    }

    override fun isDrawerOpen(): Boolean {
        return drawerLayout?.isDrawerOpen(drawerGravity) ?: false
    }

    override fun onItemClick(menuItem: MenuItem?) {

        val type: T? = findMenuItemByName(menuItem?.type)
        // An unknown or null type is dropped silently: the listener is not called and the drawer
        // stays open.
        if (type != null) {
            selectionListener?.onItemSelected(menuItem, type)
            closeDrawer()
        }
    }

    private fun findMenuItemByName(name: String?): T? {
        if (name == null) return null
        // The comparison with the enum constant names is exact and case-sensitive, and the first
        // match wins.
        return menuItems.find { it.name == name }
    }
}
