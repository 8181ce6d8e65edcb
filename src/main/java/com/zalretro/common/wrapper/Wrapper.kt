package com.zalretro.common.wrapper

/**
 * A Target that hands each call on to the one it wraps; subclasses change single calls.
 */
open class Wrapper(private val delegate: Target) : Target {
    /**
     * An override that skips super leaves the wrapped target unflushed.
     */
    override fun flush() {
        delegate.flush()
    }
}
