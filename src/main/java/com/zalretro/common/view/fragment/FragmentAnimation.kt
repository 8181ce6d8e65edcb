package com.zalretro.common.view.fragment

import com.oga.driver.R

/**
 * Options of a fragment transaction: the container, add or replace, the animations and the shared
 * elements.
 */
class FragmentAnimation {

    enum class TransactionType {
        ADD, REPLACE
    }

    /**
     * By default the content of fragment_container is replaced, with no back stack and no
     * animation.
     */
    var containerId: Int = R.id.fragment_container
    var type: TransactionType = TransactionType.REPLACE
    var clearBackStack = false
    var addToBackStack = false
    val operations: MutableList<FragmentOperation> = ArrayList()

    private var animated = false
    /**
     * The swap happens only on read, so enterAnim and exitAnim keep the values they were set to.
     */
    private var reversed = false
    private var enterAnim = 0
    private var exitAnim = 0

    /** A reversed animation plays the exit animation on enter and the enter animation on exit. */
    val enterAnimation: Int
        get() = if (reversed) exitAnim else enterAnim

    val exitAnimation: Int
        get() = if (reversed) enterAnim else exitAnim

    /**
     * Without this, animations that are set are kept but hasCustomAnimations reports false.
     */
    fun setAnimated(animated: Boolean) {
        this.animated = animated
    }

    fun setReversed(reversed: Boolean) {
        this.reversed = reversed
    }

    fun setEnterAnimation(anim: Int) {
        enterAnim = anim
    }

    fun setExitAnimation(anim: Int) {
        exitAnim = anim
    }

    /** True when animated and at least one animation is set. */
    fun hasCustomAnimations(): Boolean = animated && (enterAnim != 0 || exitAnim != 0)

    fun shouldClearBackStack(): Boolean = clearBackStack

    fun shouldAddToBackStack(): Boolean = addToBackStack
}
