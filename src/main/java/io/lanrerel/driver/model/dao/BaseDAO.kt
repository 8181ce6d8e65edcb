/*
 * Wires the shared BaseDao to this app, using the application's Gson for serialization, its
 * database helper's Couchbase Lite database for storage, and Logger for errors.
 */
package io.lanrerel.driver.model.dao

import com.couchbase.lite.Database
import com.zalretro.common.model.Identifiable
import io.lanrerel.dao.BaseDao
import io.lanrerel.driver.Logger
import io.lanrerel.driver.app.SplytApplication

abstract class BaseDAO<T : Identifiable> protected constructor(typeName: String) : BaseDao<T>(typeName, SplytApplication.gson) {

    override fun logEx(message: String, e: Exception?) {
        Logger.reportError(message, e)
    }

    override fun getDatabase(): Database =
        SplytApplication.application.databaseHelper.database!!
}
