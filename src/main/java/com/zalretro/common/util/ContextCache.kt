/*
 * Tracks which Context objects have been seen by keeping one weak reference per context hash code,
 * so cached entries do not keep contexts from being collected; register reports whether an entry
 * was newly stored and unregister drops it.
 */
package com.zalretro.common.util

import android.content.Context
import android.util.SparseArray
import java.lang.ref.WeakReference

object ContextCache {

    private val contextRefs = SparseArray<WeakReference<Context>?>()

    // returns true when we don't have the context, i.e we need to add the context to cache
    fun register(context: Context): Boolean {
        val hashCode = context.hashCode()
        val contextRef = contextRefs.get(hashCode)
        return when (contextRef != null) {
            true -> {
                val existingContext = contextRef.get()
                existingContext?.let {
                    // If the same instance is still cached the result is false; a different live
                    // context sharing the hash code, or a reference whose context was collected,
                    // is replaced and the result is true.
                    if (it === context) {
                        false
                    } else {
                        contextRefs.remove(hashCode)
                        putContext(hashCode, context)
                    }
                } ?: putContext(hashCode, context)
            }
            false -> putContext(hashCode, context)
        }
    }

    private fun putContext(key: Int, context: Context): Boolean {
        contextRefs.put(key, WeakReference(context))
        return true
    }

    fun unregister(context: Context?) {
        // Removal goes by hash code alone, so whatever entry sits under that key is removed.
        context?.run { contextRefs.remove(hashCode()) }
    }

}
