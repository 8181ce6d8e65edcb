/*
 * Lets a marker's animation be stopped without knowing its concrete type.
 */
package com.zalretro.common.map.animation

interface Cancellable {
    fun cancel()
}
