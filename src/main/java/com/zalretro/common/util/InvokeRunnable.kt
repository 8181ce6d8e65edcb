package com.zalretro.common.util

/**
 * Wraps a Kotlin lambda as a Runnable, calling it on every run().
 */
internal class InvokeRunnable(private val callback: () -> Unit) : Runnable {
    override fun run() {
        callback()
    }
}
