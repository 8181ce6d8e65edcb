/*
 * Serves as the drawer controller for the main menu, whose enum supplies each row's title, icon
 * and title colour. A single MenuAdapter built at construction is handed out as the drawer's
 * adapter.
 */
package io.lanrerel.driver.controller.menu

import android.app.Activity
import android.content.Context
import io.lanrerel.driver.controller.adapter.menu.MenuAdapter
import io.lanrerel.driver.ui.view.menu.MenuRow
import com.oga.driver.R

class MainDrawerMenuController(activity: Activity) :
        DrawerMenuController<MainDrawerMenuController.MenuItemType>(activity, MainDrawerMenuController.MenuItemType::class.java) {

    /**
     * Built once with this controller passed in, so createAdapter returns the same instance every
     * time it is called.
     */
    private val adapter: MenuAdapter<out MenuRow> = MenuAdapter(activity, this)

    override fun createAdapter(): MenuAdapter<out MenuRow> {
        return adapter
    }


    @Suppress("unused")
    enum class MenuItemType
    /**
     * @param titleStringId Title string resource ID
     */
    private constructor(
            val titleStringId: Int,
            val iconResId: Int,
            val titleColorResId: Int = R.color.white
    ) {

        // The declaration order here is the order of the constants that DrawerMenuController
        // keeps, and titleColorResId falls back to white unless one is given.
        EARNINGS(R.string.menu_earnings, R.drawable.vector_earnings),
        RAITING(R.string.menu_raiting, R.drawable.vector_raiting),
        NAVIGATION_APP(R.string.menu_navigation, R.drawable.vector_navigation),
        HELP(R.string.menu_help, R.drawable.vector_help),
        DEBUG(R.string.menu_debug, R.drawable.vector_help),
        VERSION(-1, -1, R.color.greyish_brown_light_50),
        LOGOUT(R.string.generic_logout, R.drawable.vector_logout, R.color.greyish_brown_light_50);

        fun getTitle(context: Context?): String {
            // A titleStringId of -1 marks the entry without a string resource, here VERSION, which
            // gets a fixed literal title instead; with a resource but a null context the title is
            // an empty string.
            if (titleStringId != -1) {
                return context?.getString(titleStringId) ?: ""
            }
            return "1.1.3" + " (" + 254 + ")"
        }

        companion object {
            fun fromName(name: String?): MenuItemType? {
                if (name == null) return null
                return MenuItemType.values().find { it.name == name }
            }
        }
    }
}
