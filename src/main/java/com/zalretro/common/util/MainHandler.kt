package com.zalretro.common.util

import android.os.Handler
import android.os.Looper

/**
 * Provides simple support for posting messages from background threads to a device's main
 * thread.
 */
object MainHandler {
    /**
     * Bound to the main looper, so every runnable posted here runs on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Each call wraps the lambda in a new runnable, so it cannot later be removed by
     * removeCallbacks.
     */
    fun post(runnable: () -> Unit) {
        handler.post(InvokeRunnable(runnable))
    }
    fun postDelayed(delayMillis: Long, runnable: () -> Unit) {
        handler.postDelayed(InvokeRunnable(runnable), delayMillis)
    }
    /**
     * Takes a Runnable so the caller can keep it and cancel it with removeCallbacks.
     */
    fun postDelayed(delayMillis: Long, runnable: Runnable) {
        handler.postDelayed(runnable, delayMillis)
    }
    fun removeCallbacks(runnable: Runnable) {
        handler.removeCallbacks(runnable)
    }
}
