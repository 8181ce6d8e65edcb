package com.zalretro.common.util.objects

/**
 * Simple class to hold references to objects registered in the {@link ObjectRegistry}
 */
class ObjectHolder(private val item: Any) {

    /**
     * Returns the same instance that was registered.
     */
    fun getItem(): Any {
        return item
    }
}
