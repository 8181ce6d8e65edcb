/*
 * Gives animator listeners empty start, cancel and repeat callbacks, so a subclass only needs to
 * implement onAnimationEnd.
 */
package com.zalretro.common.util.animation

import android.animation.Animator

abstract class EmptyAnimatorListener : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {

    }

    override fun onAnimationCancel(animation: Animator) {

    }

    override fun onAnimationRepeat(animation: Animator) {

    }
}
