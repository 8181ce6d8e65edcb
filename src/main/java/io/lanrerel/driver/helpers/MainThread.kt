package io.lanrerel.driver.helpers

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

object MainThread {
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Compares threads rather than loopers, so it also works from threads that have no Looper.
     */
    private fun isOnMainThread() = mainHandler.looper.thread == Thread.currentThread()

    /**
     * Runs synchronously when already on the main thread; otherwise it queues the task.
     */
    fun runOnMainThread(task: () -> Unit) {
        if (isOnMainThread()) task.invoke() else post(task)
    }

    fun post(runnable: () -> Unit) {
        mainHandler.post(MainThreadRunnable(runnable))
    }

    fun postDelayed(runnable: Runnable, delayMillis: Long) {
        mainHandler.postDelayed(runnable, delayMillis)
    }

    fun postDelayedAction(delayMillis: Long, runnable: () -> Unit) {
        // The action itself is the token, so cancelAction finds the wrapper queued here.
        mainHandler.postAtTime(MainThreadRunnable(runnable), runnable, SystemClock.uptimeMillis() + delayMillis)
    }

    /**
     * Takes the same Runnable instance that was passed to postDelayed.
     */
    fun cancel(runnable: Runnable) {
        mainHandler.removeCallbacks(runnable)
    }

    fun cancelAction(runnable: () -> Unit) {
        // Removes what postDelayedAction queued with this action as its token.
        mainHandler.removeCallbacksAndMessages(runnable)
    }
}
