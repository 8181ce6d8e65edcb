package com.zalretro.common.util

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.zalretro.common.util.objects.ObjectRegistry

/**
 * Provides management of registered references to application objects.
 */
object SharedObjectUtil {

    /**
     * Registers an object in the internal reference registry and places it
     * into the intent with the appropriate reference id.
     *
     * @param intent Intent to contain object reference.
     * @param item Object to be registered as a reference.
     * @return Reference id.
     */
    fun putInIntent(intent: Intent, item: Any): String {
        // Reuses existing extras so other values already in the intent are kept when the bundle is
        // written back.
        val bundle = intent.extras ?: Bundle()
        val objectId = putInBundle(bundle, item)
        intent.putExtras(bundle)
        return objectId
    }

    /**
     * Registers an object in the internal reference registry and places it
     * into the bundle with the appropriate reference id.
     *
     * @param bundle Bundle to contain object reference.
     * @param item Object to be registered as a reference.
     * @return Reference id.
     */
    fun putInBundle(bundle: Bundle, item: Any): String {
        // Only the registry id goes into the bundle, under "shared_object_id", so the object
        // itself is never parcelled and is reachable only in this process while it stays
        // registered.
        val objectId = ObjectRegistry.register(item)
        bundle.putString("shared_object_id", objectId)
        return objectId
    }

    /**
     * Retrieves an object that was previously loaded into an intent and
     * registered with the internal reference registry.
     *
     * @param intent Intent containing the referenced object.
     * @return The referenced object. Null if the object was not found.
     */
    fun <T> getFromIntent(intent: Intent?): T? {
        // A null intent or one without extras yields null.
        return  getFromBundle<T>(intent?.extras)
    }

    /**
     * Retrieves an object that was previously loaded into a bundle and
     * registered with the internal reference registry.
     *
     * @param bundle Bundle containing the referenced object.
     * @return The referenced object. Null if the object was not found.
     */
    fun <T> getFromBundle(bundle: Bundle?): T? {
        var result: Any? = null
        if (bundle != null) {
            val objectId = getObjectId(bundle)
            if (objectId != null) {
                result = ObjectRegistry.lookup(objectId)
            }
        }
        // Unchecked cast: asking for the wrong type fails only where the result is first used, not
        // here.
        return result as T?
    }

    /**
     * Gets the id of a referenced object contained in the provided bundle.
     *
     * @param bundle Bundle containing the referenced object.
     * @return The referenced object id. Null if the id is not found.
     */
    fun getObjectId(bundle: Bundle?): String? {
        return bundle?.getString("shared_object_id")
    }

    /**
     * Removes any reference stored inside of the provided bundle.
     *
     * @param bundle Bundle containing the referenced object.
     */
    fun removeFromBundle(bundle: Bundle?): Unit? {
        // Returns null when the bundle holds no id; the bundle keeps its id string either way.
        return getObjectId(bundle)?.let {
            ObjectRegistry.unregister(it)
        }
    }

    /**
     * With a null item the intent carries no shared object id.
     */
    fun <T> createIntent(context: Context, clz: Class<T>, item: Any?): Intent {
        val intent: Intent = Intent(context, clz)
        item?.let {
            putInIntent(intent, it)
        }

        return intent
    }
}
