package com.zalretro.common.wrapper

/**
 * Something that buffers work and can be told to flush it.
 */
interface Target {
    fun flush()
}
