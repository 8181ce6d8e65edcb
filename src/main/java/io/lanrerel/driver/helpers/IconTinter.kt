package io.lanrerel.driver.helpers

import android.graphics.drawable.Drawable
import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatDrawableManager
import com.zalretro.common.util.ViewUtil
import com.oga.driver.R
import io.lanrerel.driver.app.SplytApplication

object IconTinter {
    @JvmField
    val tintColor = ViewUtil.getColor(R.color.aquamarine)

    /**
     * Wraps the drawable before tinting so DrawableCompat can apply the tint on every API level,
     * and mutates it so the tint does not reach other drawables of the same icon.
     */
    fun tintDrawable(@DrawableRes iconRes: Int, @ColorRes colorRes: Int): Drawable =
        DrawableCompat.wrap(loadIcon(iconRes)).mutate()
            .apply { DrawableCompat.setTint(this, ContextCompat.getColor(SplytApplication.application, colorRes)) }

    /**
     * Selected icons use the same aquamarine as tintColor; unselected icons use silver chalice.
     */
    fun selectTintDrawable(@DrawableRes iconRes: Int, selected: Boolean) =
        tintDrawable(iconRes, if (selected) R.color.aquamarine else R.color.silver_chalice)

    /**
     * Loads through the current AppCompatActivity when there is one, so the activity's theme
     * applies. Otherwise it falls back to the application context.
     */
    fun loadIcon(@DrawableRes iconRes: Int): Drawable {
        val activity = SplytApplication.application.currentActivity
        return AppCompatDrawableManager.get().getDrawable((activity as? AppCompatActivity) ?: SplytApplication.application, iconRes)
    }
}
