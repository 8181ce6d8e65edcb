package com.zalretro.common.view

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import android.widget.LinearLayout

/**
 * A vertical layout around an input field; the hint goes to the field it holds.
 */
class SplytTextInputLayout : LinearLayout {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        orientation = VERTICAL
    }

    fun setHint(hint: CharSequence?) {
        // Only EditText children present at the time of the call get the hint; fields added later
        // keep their own.
        for (i in 0 until childCount) {
            (getChildAt(i) as? EditText)?.hint = hint
        }
    }
}
