/*
 * Stores trail points for the polyline animator, sized by its width; clear empties them.
 */
package com.zalretro.common.map.animation

import java.util.LinkedList

@Suppress("unused")
internal class TrailBuffer(width: Double) {
    private val points: LinkedList<Any> = LinkedList<Any>()
    private val width: Double
    fun clear() {
        points.clear()
    }

    init {
        this.width = width
    }
}
