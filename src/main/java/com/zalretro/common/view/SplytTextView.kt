/*
 * Applies FontUtil's font to a TextView from its XML attributes. The shorter constructors forward
 * to the three-argument one, so the font is set whichever constructor runs.
 */
package com.zalretro.common.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.zalretro.common.util.FontUtil

/**
 * A TextView whose font comes from FontUtil using the XML attributes.
 */
open class SplytTextView : TextView {

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        FontUtil.applyFontToTextView(this, this.context, attrs)
    }
}
