/*
 * Tints a view's background with a SRC_IN color filter on a fresh drawable, and runs a callback
 * once, after a layout pass gives the view a nonzero width.
 */
package com.zalretro.common.util

import android.graphics.PorterDuff
import android.support.v7.widget.AppCompatDrawableManager
import android.view.View
import android.view.ViewTreeObserver

object ViewUtils {

    fun tintBackground(view: View?, color: Int) {
        view?.run {
            // Drawables from one constant state are separate instances, so setting the filter on
            // this new instance leaves the old background untouched.
            val newDrawable = background.constantState.newDrawable()
            newDrawable.colorFilter = AppCompatDrawableManager.getPorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
            background = newDrawable
        }
    }

    fun runOnLayout(view: View?, lambda: () -> Unit) {
        if (view != null) {
            val vto = view.viewTreeObserver
            vto?.addOnGlobalLayoutListener(GlobalLayoutListener(view, lambda))
        }
    }

    private class GlobalLayoutListener(
        private val view: View,
        private val lambda: () -> Unit
    ) : ViewTreeObserver.OnGlobalLayoutListener {

        override fun onGlobalLayout() {
            // Passes with zero width keep the listener attached; it is removed before the lambda
            // runs, so the lambda runs only once.
            if (view.width > 0) {
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                lambda()
            }
        }
    }

}
