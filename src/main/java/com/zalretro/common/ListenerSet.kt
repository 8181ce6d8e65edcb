/*
 * Keeps an ordered, duplicate-free set of listeners that callers may change while forEach walks
 * it. Outside a pass, add, remove and clear act on listeners directly. During a pass they record
 * changes in added and removed, and size reports the set as it will be once endIteration applies
 * them.
 */
package com.zalretro.common

class ListenerSet<T> {

    private val added = LinkedHashSet<T>()
    private val listeners = LinkedHashSet<T>()
    private val removed = LinkedHashSet<T>()
    private var iterating: Boolean = false

    private fun beginIteration() {
        // forEach cannot be nested, so calling it from inside proc throws here.
        if (iterating) throw RuntimeException("finishIteration() must be called before new iteration")
        iterating = true
    }

    // Applies the changes buffered while iterating
    private fun endIteration() {
        if (!removed.isEmpty()) {
            listeners.removeAll(removed)
        }
        if (!added.isEmpty()) {
            listeners.addAll(added)
        }
        added.clear()
        removed.clear()
        iterating = false
    }

    fun add(t: T): Boolean = when {
        iterating -> when {
            // Re-adding an item removed earlier in the same pass cancels that removal, so the item
            // stays and no duplicate is buffered.
            removed.remove(t) -> true
            listeners.contains(t) -> false
            else -> added.add(t)
        }
        else -> listeners.add(t)
    }

    fun remove(t: T): Boolean = when {
        iterating -> when {
            added.remove(t) -> true
            listeners.contains(t).not() -> false
            else -> removed.add(t)
        }
        else -> listeners.remove(t)
    }

    fun clear() {
        when {
            iterating -> {
                added.clear()
                removed.addAll(listeners)
            }
            else -> listeners.clear()
        }
    }

    fun size() = when {
        // Example: 3 listeners, with 1 added and 1 removed during a pass, gives 3 + 1 - 1 = 3.
        iterating -> listeners.size + added.size - removed.size
        else -> listeners.size
    }

    fun isEmpty() = size() <= 0

    fun forEach(proc: (t: T) -> Unit) {
        beginIteration()
        // Ended even if proc throws, so later forEach calls still work.
        try {
            listeners.forEach(proc)
        } finally {
            endIteration()
        }
    }

    override fun toString() = "Listeners=[${listeners.joinToString(", ")}]"
}
