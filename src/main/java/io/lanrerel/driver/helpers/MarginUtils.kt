/*
 * Measures a view at its unconstrained natural size and returns that as a Rect anchored at the
 * origin; a null view yields an empty Rect.
 */
package io.lanrerel.driver.helpers

import android.graphics.Rect
import android.view.View
import android.view.View.MeasureSpec

object MarginUtils {
	fun measureView(view: View?): Rect {
		if (view != null) {
			val wms = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
			val hms = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
			view.measure(wms, hms)
			return Rect(0, 0, view.measuredWidth, view.measuredHeight)
		}
		return Rect()
	}
}
