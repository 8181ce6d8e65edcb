/*
 * Builds a Button whose font FontUtil applies from the XML attributes during construction; every
 * constructor chains to the three-argument one, so each instance gets the font.
 */
package io.lanrerel.driver.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import com.zalretro.common.util.FontUtil

class SplytButton : Button {

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        applyStyle(attrs)
    }

    private fun applyStyle(attrs: AttributeSet?) {
        FontUtil.applyFontToTextView(this, context, attrs)
    }
}
