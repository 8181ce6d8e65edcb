package com.zalretro.common.database

import android.content.Context
import android.util.Log
import com.couchbase.lite.Database
import com.couchbase.lite.Manager
import com.couchbase.lite.android.AndroidContext

/**
 * Base class for Couchbase Lite DAOs. Opens the database (retrying once on failure)
 * and provides access to the underlying [Database] instance.
 *
 * @param context The Android context used to initialize the database.
 * @param databaseName The name of the Couchbase Lite database file.
 */
abstract class CouchbaseDao(context: Context, private val databaseName: String) {

    private var manager: Manager? = null
    var database: Database? = null
        private set
    private var retryCount: Int = 0

    /**
     * Opening runs in the constructor, so a second failure surfaces as a RuntimeException from the
     * subclass constructor.
     */
    init {
        openDatabase(context)
    }

    /**
     * Tries at most twice: the first failure bumps retryCount and recurses, the second rethrows
     * wrapped.
     */
    private fun openDatabase(context: Context) {
        var m: Manager? = null

        try {
            m = Manager(AndroidContext(context), Manager.DEFAULT_OPTIONS)
            database = m.getDatabase(databaseName)
            // Assigned only after getDatabase succeeds, so a failed attempt never leaves a manager
            // without a database.
            manager = m
        } catch (e: Exception) {
            Log.e("DAO", "Failed to initialize couchbase", e)
            if (retryCount != 0)
                throw RuntimeException(e)
            else {
                ++retryCount
                openDatabase(context)
            }
        }

    }
}
