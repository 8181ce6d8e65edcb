package com.zalretro.common.util.objects

import java.util.HashMap
import java.util.UUID

/**
 * Simple class which is used to hold references to objects under a generated id.
 *
 * <p>It is the user's responsibility to unregister the object after use to free up
 * the memory.
 */
object ObjectRegistry {
    /**
     * Entries stay until unregister is called; never unregistering keeps the objects reachable.
     */
    private val objects = HashMap<String, ObjectHolder>()

    /**
     * Each call gets a new random UUID, so registering the same object twice yields two ids.
     */
    fun register(item: Any): String {
        val objectId = UUID.randomUUID().toString()
        objects[objectId] = ObjectHolder(item)
        return objectId
    }

    fun <T> lookup(objectId: String): T? {
        val holder = objects[objectId]
        val item = holder?.getItem()
        // An unknown id gives null; the cast is unchecked, so a wrong T can fail later at the use
        // site.
        return item as? T
    }

    fun unregister(objectId: String) {
        objects.remove(objectId)
    }
}
