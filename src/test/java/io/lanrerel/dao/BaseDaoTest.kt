/*
 * Runs BaseDao against a real Couchbase Lite database kept in a temporary folder. It checks that
 * exists turns true only after save.
 */
package io.lanrerel.dao

import com.couchbase.lite.Database
import com.couchbase.lite.Manager
import com.couchbase.lite.android.AndroidContext
import com.google.gson.Gson
import io.lanrerel.driver.model.model.journey.JourneyRecord
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.lang.reflect.Type

class BaseDaoTest {

    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun existsOnlyOnceTheObjectIsStored() {
        // The context's files directory is the rule's folder, so the database is created there and
        // deleted with the folder after the test.
        val database = Manager(object : AndroidContext(null) {
            override fun getFilesDir() = folder.root
        }, Manager.DEFAULT_OPTIONS).getDatabase("test")
        // The subclass only supplies the database and the stored type.
        val dao = object : BaseDao<JourneyRecord>("record", Gson()) {
            override fun getDatabase(): Database = database
            override fun getObjectType(): Type = JourneyRecord::class.java
        }
        val record = JourneyRecord().apply { id = "journey-1" }

        assertFalse(dao.exists(record))
        dao.save(record)
        assertTrue(dao.exists(record))
    }
}
