/*
 * Reassigning the layout params, rather than only changing them, makes the view lay out again.
 */
package io.lanrerel.driver.helpers

import android.view.View

object ViewHelper {

    fun setHeight(view: View, height: Int) {
        view.layoutParams = view.layoutParams.apply { this.height = height }
    }
}
