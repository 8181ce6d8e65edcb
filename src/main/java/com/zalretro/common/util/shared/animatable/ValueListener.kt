package com.zalretro.common.util.shared.animatable

/**
 * Receives animation value changes from an animatable layout.
 */
interface ValueListener {
    /**
     * @param value the new value
     */
    fun onValueChanged(value: Float)
}
