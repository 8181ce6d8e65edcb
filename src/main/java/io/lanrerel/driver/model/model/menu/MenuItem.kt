/*
 * A base drawer menu entry supplying a title, normal and pressed icons and title colours, which
 * subclasses override. titleColor and getIconDrawable combine each normal and pressed pair into
 * one state-aware object for Android views.
 */
package io.lanrerel.driver.model.model.menu

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable

import com.zalretro.common.util.ViewUtil
import com.oga.driver.R

import io.lanrerel.driver.helpers.IconTinter
import io.lanrerel.driver.model.config.DebugSettings

open class MenuItem {

    open fun getTitle(context: Context): String {
        return context.getString(R.string.menu_help)
    }

    open fun getIconNormal(context: Context): Drawable? {
        return IconTinter.selectTintDrawable(R.drawable.vector_earnings, true)
    }

    open fun getIconTouched(context: Context): Drawable? {
        // By default use simply this ;)
        return IconTinter.selectTintDrawable(R.drawable.vector_earnings, false)
    }

    open val titleColorNormal: Int?
        get() = ViewUtil.getColor(R.color.greyish_brown_light)

    open val titleColorTouched: Int?
        get() = ViewUtil.getColor(R.color.white)

    /**
     * Gives null unless both colours are present.
     */
    val titleColor: ColorStateList?
        get() {
            val normalColor = titleColorNormal
            val touchedColor = titleColorTouched
            // The pressed state is listed first because a ColorStateList picks the first matching
            // set, and the empty set matches any state.
            return if (normalColor != null && touchedColor != null) ColorStateList(arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf()), intArrayOf(touchedColor, normalColor)) else null
        }

    /**
     * The pressed icon is added before the default one, since a StateListDrawable uses the first
     * state that matches; a missing icon leaves that state empty.
     */
    fun getIconDrawable(context: Context): Drawable {
        val icon = StateListDrawable()
        val touched = getIconTouched(context)
        if (touched != null) {
            icon.addState(intArrayOf(android.R.attr.state_pressed), touched)
        }
        val normal = getIconNormal(context)
        if (normal != null) {
            icon.addState(intArrayOf(), normal)
        }
        return icon
    }

    var type: String? = null
        private set

    private var debug = false

    /**
     * True when enabled is set, or when both debug and DebugSettings.isDebugEnabled are set; &&
     * binds tighter than ||.
     */
    val isEnabled: Boolean
        get() = (enabled
                || debug && DebugSettings.isDebugEnabled
                )

    private val enabled = true
}
