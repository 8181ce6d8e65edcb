/*
 * Checks that model equality follows identity data rather than every field. Two lookups that share
 * an id must collapse into one set entry, and two currencies parsed by Gson from the same JSON
 * must compare equal.
 */
package io.lanrerel.driver.model.model

import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Date

class ModelEqualityTest {

    @Test
    fun lookupsWithTheSameIdAreOneEntryInASet() {
        val first = DriverLookup().apply { id = "lookup-1"; updated = Date(1000) }
        val second = DriverLookup().apply { id = "lookup-1"; updated = Date(2000); journeyPassengerGroups = emptyList() }

        // A size of 1 needs matching hashCode and equals, even though the update times and group
        // lists differ.
        assertEquals(1, hashSetOf(first, second).size)
    }

    @Test
    fun currenciesReadFromTheSameDataAreEqual() {
        val json = """{"code":"GBP","decimal_point_symbol":{"value":".","position":2},"currency_symbol":{"value":"£","prepend":true}}"""

        assertEquals(Gson().fromJson(json, Currency::class.java), Gson().fromJson(json, Currency::class.java))
    }
}
