/*
 * Loads a drawable resource through AppCompatDrawableManager. It uses the current activity when
 * that is an AppCompatActivity, and the application context when the activity is null or of
 * another type.
 */
package io.lanrerel.driver.helpers

import android.graphics.drawable.Drawable
import android.support.annotation.DrawableRes
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatDrawableManager
import io.lanrerel.driver.app.SplytApplication

object IconLoader {
    fun loadIcon(@DrawableRes iconRes: Int): Drawable {
        val activity = SplytApplication.application.currentActivity
        return AppCompatDrawableManager.get().getDrawable((activity as? AppCompatActivity) ?: SplytApplication.application, iconRes)
    }
}
