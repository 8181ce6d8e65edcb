package io.lanrerel.driver.ui.fragment

import com.zalretro.common.util.shared.fragments.FragmentStack

/**
 * Empty instance of the stack
 */
class ContainerFragmentStack(containerViewId: Int, delegate: FragmentStack.Host)
    : FragmentStack(containerViewId, delegate) {

    /**
     * Is this an empty instance (always true)
     */
    override val isEmpty: Boolean get() {

        // Always reports empty, whatever fragments were pushed.
        return true
    }
}
