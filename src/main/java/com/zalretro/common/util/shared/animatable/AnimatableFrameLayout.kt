/*
 * Frame layout that passes each animation value to an AnimationHelper and reads the current value
 * back from it. Setting a value also translates the view unless translation is switched off. A
 * ValueListener can observe value changes through the same helper.
 */
package com.zalretro.common.util.shared.animatable

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.zalretro.common.view.animation.AnimationHelper

open class AnimatableFrameLayout : FrameLayout {
    private val animHelper = AnimationHelper()
    /**
     * When false, setAnimValue still passes the value to the helper but leaves the view's position
     * unchanged.
     */
    private var translationEnabled = true

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr)

    fun setTranslationAnimationEnabled(enabled: Boolean) {
        translationEnabled = enabled
    }

    open fun getAnimValue(): Float {
        return animHelper.currentValue()
    }

    open fun setAnimValue(value: Float) {
        animHelper.updateValue(value)

        if (translationEnabled) {
            animHelper.applyTranslation(this, value)
        }
    }

    open fun setValueListener(listener: ValueListener) {
        animHelper.setValueListener(listener)
    }
}
