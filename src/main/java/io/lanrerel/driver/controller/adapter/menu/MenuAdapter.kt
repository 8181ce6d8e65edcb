/*
 * Feeds a drawer menu list with one passenger header row followed by the enabled menu entries read
 * from a raw JSON resource. createView builds a header for view type 0 and a MenuItemView for any
 * other type, and onBindViewHolder fills only the entry rows. The header is kept so that
 * updatePassenger can refresh it with the current driver, and tapping it notifies listener and
 * then closes the drawer.
 */
package io.lanrerel.driver.controller.adapter.menu

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import com.zalretro.common.view.recycler.BaseViewHolder
import com.oga.driver.R

import io.lanrerel.driver.controller.menu.DrawerMenuController
import io.lanrerel.driver.controller.menu.MainDrawerMenuController
import io.lanrerel.driver.helpers.ResourceJsonReader
import io.lanrerel.driver.model.dao.ApplicationStateDAO
import io.lanrerel.driver.model.model.menu.BookingMenuItem
import io.lanrerel.driver.model.model.menu.MenuItem
import io.lanrerel.driver.ui.view.menu.MenuItemView
import io.lanrerel.driver.ui.view.menu.MenuRow
import io.lanrerel.driver.ui.view.menu.PassengerSelectView

class MenuAdapter<T : MenuRow>(private val context: Context, val baseMenuHandler: DrawerMenuController<MainDrawerMenuController.MenuItemType>) : RecyclerView.Adapter<BaseViewHolder<T>>() {
    /**
     * Built once at construction from the JSON resource, keeping only entries whose isEnabled is
     * true.
     */
    private val items: List<MenuItem>

    /**
     * Null until a header is first created, so updatePassenger does nothing before then.
     */
    private var passengerView: PassengerSelectView? = null
    var listener: Listener? = null
        private set

    abstract class Listener {
        abstract fun onClick()
    }


    init {
        items = ResourceJsonReader.readJsonList(context, R.raw.menu) { jsonElement -> fromJson(jsonElement, BookingMenuItem::class.java) }
.filter { it.isEnabled }.toMutableList()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): BaseViewHolder<T> {
        return BaseViewHolder<T>(createView(viewType) as View)
    }

    override fun onBindViewHolder(holder: BaseViewHolder<T>, position: Int) {
        // Header rows (type 0) are not bound here; their content comes from createView and
        // updatePassenger.
        when (getItemViewType(position)) {
            1 -> {
                // Position 0 holds the passenger header, so menu items are shifted by one
                val menuItemView = holder.itemView as? MenuItemView
                menuItemView?.menuItem = getItem(position - 1)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> 0
            else -> 1
        }
    }

    override fun getItemCount(): Int {
        // One extra row for the header: 4 enabled entries give 5 rows, and position 3 shows
        // items[2].
        return items.size + 1
    }

    fun getItem(i: Int): MenuItem {
        return items[i]
    }

    fun updatePassenger() {
        passengerView?.passenger = ApplicationStateDAO.driver
    }

    fun createView(viewType: Int): MenuRow {
        when (viewType) {
            0 -> {
                val headerView = PassengerSelectView(context)
                headerView.listener = View.OnClickListener {
                    if (listener != null) {
                        listener!!.onClick()
                    }
                    // The drawer closes on every header tap, even when no listener is set.
                    baseMenuHandler.closeDrawer()
                }
                headerView.setLayoutParams(RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT))
                passengerView = headerView
                // Fills the new header right away instead of waiting for an explicit refresh.
                updatePassenger()

                return headerView
            }

            else -> {
                val menuItemView = MenuItemView(context)
                // The cast throws unless the menu handler also implements MenuItemView.MenuItemListener.
                menuItemView.listener = baseMenuHandler as MenuItemView.MenuItemListener


                return menuItemView
            }
        }
    }

    companion object
}
