/*
 * Turns an accepted ride into a pool ride with the server's change command. It drives both
 * passenger groups through arrival and pickup, then through two drop-offs. After charging, the
 * vote screen asks about each passenger in turn, and two up-votes must bring back the main screen
 * and send exactly two votes.
 */
package io.lanrerel.driver.ui.fragment.journey

import android.view.View
import com.oga.driver.R
import io.lanrerel.driver.StandInHost
import io.lanrerel.driver.ui.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class PoolRideVotesTest {

    @Test
    fun afterAPoolRideEachPassengerIsAskedInTurnAndBothVotesReachTheServer() {
        StandInHost.runApp { server, app ->
            val main = StandInHost.acceptRide(server, app)
            server.command("change")
            assertTrue(StandInHost.waitFor(10) { StandInHost.findText(main.window.decorView, "Ben") != null })
            // Each pass handles one group, so two passes cover both passengers.
            repeat(2) {
                StandInHost.tapText(main, app.getString(R.string.journey_action_arrived))
                StandInHost.tapText(main, app.getString(R.string.journey_action_pickup))
                StandInHost.chooseAction(0)
            }
            StandInHost.tapText(main, app.getString(R.string.journey_action_dropoff))
            StandInHost.chooseAction(0)
            // The result is not asserted; the wait only holds back the second drop-off until the
            // completed label shows.
            StandInHost.waitFor(10) { StandInHost.findText(main.window.decorView, app.getString(R.string.journey_action_completed)) != null }
            StandInHost.tapText(main, app.getString(R.string.journey_action_dropoff))
            StandInHost.chooseAction(0)

            val votes = StandInHost.chargeAndFinish(app, main)!!
            votes.findViewById<View>(R.id.view_vote_up_container).performClick()
            assertTrue("the second passenger is asked", StandInHost.waitFor(10) {
                // The question is formatted with the second passenger's name, which proves the
                // screen moved on after the first vote.
                StandInHost.findText(votes.window.decorView, app.getString(R.string.booking_rate_ride_again_question, "Ben")) != null })
            votes.findViewById<View>(R.id.view_vote_up_container).performClick()
            assertNotNull("the main screen returns", StandInHost.awaitActivity(app, MainActivity::class.java))
            // Counting rather than checking for presence catches both a missing vote and a
            // repeated one.
            assertEquals(2, server.receivedMethods().count { it == "driver.voting.vote" })
        }
    }
}
