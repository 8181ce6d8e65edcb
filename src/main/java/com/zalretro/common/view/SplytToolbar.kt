package com.zalretro.common.view

import android.content.Context
import android.support.v7.widget.Toolbar
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A layout holding the screen's Toolbar, which the activity attaches as its action bar.
 */
class SplytToolbar : FrameLayout {

    val toolbar: Toolbar

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // The toolbar is created in code, so it is always the first child, ahead of any XML
        // children, and fills the width.
        toolbar = Toolbar(context)
        addView(toolbar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }
}
