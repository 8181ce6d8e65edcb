package io.lanrerel.driver.ui.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import com.zalretro.common.view.SplytTextView

/**
 * A SplytTextView that ignores typeface changes.
 */
class WorseSplytTextView : SplytTextView {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context) : this(context, null)

    /**
     * A typeface set from code through this setter is dropped, so the font the view already has
     * stays in place.
     */
    override fun setTypeface(tf: Typeface?) {
        // Typeface changes are ignored
    }

}
