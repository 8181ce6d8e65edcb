/*
 * A menu entry whose title, icons and pressed title colour come from a
 * MainDrawerMenuController.MenuItemType rather than from the MenuItem defaults. That menu type is
 * taken from bookingMenuType when set, or else looked up from the inherited type string on every
 * access.
 */
package io.lanrerel.driver.model.model.menu

import android.content.Context
import android.graphics.drawable.Drawable

import com.zalretro.common.util.ViewUtil
import com.oga.driver.R

import io.lanrerel.driver.controller.menu.MainDrawerMenuController.MenuItemType as BookingMenuType
import io.lanrerel.driver.helpers.IconTinter

class BookingMenuItem : MenuItem() {

    private var bookingMenuType: BookingMenuType? = null

    // Falls back to the menu type derived from the item's type
    private val bookingType: BookingMenuType?
        get() = if (bookingMenuType != null) {
            bookingMenuType
        } else BookingMenuType.fromName(type)

    /**
     * Falls back to the base title when no menu type resolves or it gives no title.
     */
    override fun getTitle(context: Context): String {
        val bookingType = bookingType
        val title = bookingType?.getTitle(context)
        return title?:super.getTitle(context)
    }

    override fun getIconNormal(context: Context): Drawable? {
        val bookingType = bookingType
        // An iconResId of -1 yields no icon; this override passes false to IconTinter, while
        // getIconTouched passes true.
        return if (bookingType != null && bookingType.iconResId != -1) IconTinter.selectTintDrawable(bookingType.iconResId, false) else null
    }

    override fun getIconTouched(context: Context): Drawable? {
        val bookingType = bookingType
        return if (bookingType != null && bookingType.iconResId != -1) IconTinter.selectTintDrawable(bookingType.iconResId, true) else null
    }

    override val titleColorNormal: Int?
        get() = ViewUtil.getColor(R.color.greyish_brown_light_50)

    /**
     * Gives null when no menu type resolves, which makes the inherited titleColor null as well.
     */
    override val titleColorTouched: Int?
        get() {
            val bookingType = bookingType
            return if (bookingType != null) ViewUtil.getColor(bookingType.titleColorResId) else null
        }
}
