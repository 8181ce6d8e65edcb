package com.zalretro.common.util.shared

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Calls callback once per key after no post for that key has arrived within delayMillis.
 */
class Debouncer<T>(private val callback: Callback<T>,
                   private val delayMillis: Long) {
    // The idle thread ends after a second, so a dropped debouncer leaves no thread behind.
    private val executor = ScheduledThreadPoolExecutor(1).apply {
        setKeepAliveTime(1, TimeUnit.SECONDS)
        allowCoreThreadTimeOut(true)
    }
    private val pending = ConcurrentHashMap<T, PendingTask>()

    interface Callback<in T> {
        fun accept(item: T)
    }

    fun post(item: T) {
        val task = PendingTask(item)
        // Loops when the existing task has already fired but is not yet removed, so a fresh task
        // replaces it.
        while (true) {
            val existing = pending.putIfAbsent(item, task)
            if (existing == null) {
                executor.schedule(task, delayMillis, TimeUnit.MILLISECONDS)
                break
            } else {
                if (existing.refresh()) {
                    break
                }
                // The fired task may still be mapped while its callback runs: drop it so the new
                // one takes its place.
                pending.remove(item, existing)
            }
        }
    }

    private inner class PendingTask(private val key:T) :Runnable {
        private val lock = Object()
        private var deadline:Long = 0

        init {
            refresh()
        }

        fun refresh(): Boolean {
            synchronized(lock) {
                // A negative deadline marks a task that has run; refreshing it then fails and post
                // retries.
                if (deadline >= 0) {
                    deadline = System.currentTimeMillis() + delayMillis
                    return true
                }
                return false
            }
        }

        override fun run() {
            synchronized(lock) {
                val now = System.currentTimeMillis()
                val delta = deadline - now
                // Reschedules for the remaining time: posts at 0 and 300 with delay 500 fire at
                // 800, not 500.
                if (delta > 0) {
                    executor.schedule(this, delta, TimeUnit.MILLISECONDS)
                    return
                }
                // Set before the callback so concurrent posts stop extending this task.
                deadline = -1
                try {
                    callback.accept(key)
                } finally {
                    // Removed even when the callback throws, so the next post for this key starts
                    // a new task; a task posted from the callback stays mapped.
                    pending.remove(key, this)
                }
            }
        }
    }
}
