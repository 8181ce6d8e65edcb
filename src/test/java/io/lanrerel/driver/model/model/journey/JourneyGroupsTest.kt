/*
 * Parses passenger groups and journeys with Gson and checks that the derived initiator and
 * other-group accessors return null when nothing qualifies, rather than throwing.
 */
package io.lanrerel.driver.model.model.journey

import com.google.gson.Gson
import org.junit.Assert.assertNull
import org.junit.Test

class JourneyGroupsTest {

    private fun group(json: String) = Gson().fromJson(json, JourneyPassengerGroup::class.java)

    @Test
    fun aGroupWithoutAnInitiatorHasNoInitiatorPassenger() {
        val empty = group("""{"_id":"g1","passengers":[]}""")
        // Passengers are present but none is flagged as initiator, so the lookup has to come back
        // empty instead of picking one.
        val noneFlagged = group("""{"_id":"g2","passengers":[{"passenger":{"first_name":"Alice"}},{"passenger":{"first_name":"Ben"}}]}""")

        assertNull(empty.groupInitiator)
        assertNull(empty.groupInitiatorPassenger)
        assertNull(noneFlagged.groupInitiatorPassenger)
    }

    @Test
    fun aJourneyWithoutGroupsHasNoOtherGroup() {
        assertNull(Gson().fromJson("""{"_id":"j1","passenger_groups":[]}""", Journey::class.java).otherJourneyPassengerGroup)
    }
}
