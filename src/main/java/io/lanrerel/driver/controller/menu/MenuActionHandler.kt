/*
 * Turns selections from the main menu into app actions. menuListener is the SelectionListener to
 * register with a DrawerMenuController over MainDrawerMenuController.MenuItemType, and each branch
 * looks up the application's current activity when it needs one. Only EARNINGS, NAVIGATION_APP and
 * LOGOUT open or change something, while RAITING, HELP and DEBUG just show the not-available
 * toast.
 */
package io.lanrerel.driver.controller.menu

import com.zalretro.common.util.ViewUtil
import io.lanrerel.driver.app.SplytApplication
import io.lanrerel.driver.helpers.ToastHelper
import io.lanrerel.driver.model.model.menu.MenuItem
import io.lanrerel.driver.ui.activity.rides.RidesActivity
import io.lanrerel.driver.ui.dialog.TakingsDialogFragment

class MenuActionHandler {

    val menuListener = object : DrawerMenuController.SelectionListener<MainDrawerMenuController.MenuItemType> {
        override fun onItemSelected(menuItem: MenuItem?, type: MainDrawerMenuController.MenuItemType) {

            // VERSION has no branch and falls into the empty else, so tapping it does nothing
            // here.
            when (type) {
                MainDrawerMenuController.MenuItemType.EARNINGS -> showTakingsDialog()
                MainDrawerMenuController.MenuItemType.RAITING -> openRating()
                MainDrawerMenuController.MenuItemType.NAVIGATION_APP -> openRides()
                MainDrawerMenuController.MenuItemType.HELP -> openHelp()
                MainDrawerMenuController.MenuItemType.DEBUG -> openDebug()
                MainDrawerMenuController.MenuItemType.LOGOUT -> logout()
                else -> {
                }
            }
        }

    }

    /**
     * Executed when logout menu item selected.
     */
    private fun logout() {
        val activity = SplytApplication.application.currentActivity
        if (activity != null) {
            // The app logout runs before the current activity is finished; with no current
            // activity neither happens and a toast is shown.
            SplytApplication.application.logout()

            activity.finish()
        } else {
            ToastHelper.showNotAvailable()
        }
    }

    private fun showTakingsDialog() {
        val dialog = TakingsDialogFragment.newInstance()
        val activity = SplytApplication.application.currentActivity
        dialog.show(activity?.supportFragmentManager, "dialog")
    }

    /**
     * Executed when raiting menu item selected.
     */
    private fun openRating() {
        ToastHelper.showNotAvailable()
    }

    /**
     * Executed when NAVIGATION_APP menu item selected.
     */
    private fun openRides() {
        val activity = SplytApplication.application.currentActivity
        if (activity != null) {
            // A negative request code means no result is delivered back, so this behaves like a
            // plain startActivity.
            activity.startActivityForResult(ViewUtil.withSingleTopClearTop(
                activity.createIntent(activity, RidesActivity::class.java, null)), -1)
        } else {
            ToastHelper.showNotAvailable()
        }
    }

    /**
     * Executed when HELP menu item selected.
     */
    private fun openHelp() {
        ToastHelper.showNotAvailable()
    }

    /**
     * Executed when DEBUG menu item selected.
     */
    private fun openDebug() {
        ToastHelper.showNotAvailable()
    }
}
