package com.zalretro.common.view.fragments

/**
 * Told when a fragment animation has ended.
 */
open class AnimationEndListener {
    /**
     * The body is empty by default, so subclasses override it only when they need the callback.
     */
    open fun onAnimationEnd() {
    }
}
