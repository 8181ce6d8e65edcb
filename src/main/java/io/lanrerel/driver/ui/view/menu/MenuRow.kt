/*
 * Base menu row whose constructor calls initViews, so subclasses build their views before their
 * own property initializers run.
 */
package io.lanrerel.driver.ui.view.menu

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

abstract class MenuRow : LinearLayout {

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initViews()
    }

    abstract fun initViews()
}
