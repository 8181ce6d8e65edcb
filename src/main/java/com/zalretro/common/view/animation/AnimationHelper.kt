package com.zalretro.common.view.animation

import android.view.View
import com.zalretro.common.util.shared.animatable.ValueListener

/**
 * Holds the animation value of an animatable layout: 0 is in place, 1 is moved out by the view's
 * own height.
 */
class AnimationHelper {

    private var value = 0f
    private var listener: ValueListener? = null

    fun currentValue(): Float = value

    /** Stores the value and passes it to the listener. */
    fun updateValue(value: Float) {
        this.value = value
        listener?.onValueChanged(value)
    }

    fun applyTranslation(view: View, value: Float) {
        // A value of 0.5 on a 200 px tall view moves it down 100 px. Before layout the height is
        // 0, so nothing moves.
        view.translationY = value * view.height
    }

    fun setValueListener(listener: ValueListener?) {
        this.listener = listener
    }
}
