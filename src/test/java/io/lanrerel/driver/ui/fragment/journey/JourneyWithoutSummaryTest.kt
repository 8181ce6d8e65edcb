/*
 * Switches the seed pricing type from e-taximeter to a fixed one and drives the ride by hand.
 * Arrival, pickup and drop-off must end the journey and open the vote screen without any charge or
 * summary call.
 */
package io.lanrerel.driver.ui.fragment.journey

import com.oga.driver.R
import io.lanrerel.driver.StandInHost
import io.lanrerel.driver.ui.activity.VotesActivity
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class JourneyWithoutSummaryTest {

    @Test
    fun aFixedPriceJourneyEndsWithoutChargeOrSummaryAndGoesToTheVote() {
        StandInHost.runApp(StandInHost.seedDataWith("\"pricing_type\": \"e-taximeter\"", "\"pricing_type\": \"gf\"")) { server, app ->
            val main = StandInHost.acceptRide(server, app)
            StandInHost.tapText(main, app.getString(R.string.journey_action_arrived))
            StandInHost.tapText(main, app.getString(R.string.journey_action_pickup))
            // Each step that brings up a choice is answered with its first option.
            StandInHost.chooseAction(0)
            StandInHost.tapText(main, app.getString(R.string.journey_action_dropoff))
            StandInHost.chooseAction(0)

            assertTrue("the journey is ended", StandInHost.waitFor(15) { "driver.journey.end" in server.receivedMethods() })
            assertNotNull(StandInHost.awaitActivity(app, VotesActivity::class.java))
            // This is checked after the vote screen appears, so any charge or summary sent before
            // it would be caught.
            assertTrue("no charge or summary", server.receivedMethods().none { it == "driver.journey.charge" || it == "driver.journey.summary" })
        }
    }
}
