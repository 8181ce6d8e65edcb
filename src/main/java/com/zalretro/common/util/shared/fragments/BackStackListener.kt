package com.zalretro.common.util.shared.fragments

/**
 * Implemented by a fragment to hear back stack changes while it is in the container.
 */
interface BackStackListener {
    /**
     * Called on the visible fragment when the back stack has changed.
     */
    fun onBackStackChanged()
}
