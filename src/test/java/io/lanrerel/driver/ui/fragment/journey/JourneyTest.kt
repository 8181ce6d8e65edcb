/*
 * Runs a full ride with acceptRide and completeRide and checks that the server received each
 * journey step and then the vote.
 */
package io.lanrerel.driver.ui.fragment.journey

import io.lanrerel.driver.StandInHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class JourneyTest {

    @Test
    fun driverRunsAJourneyFromArrivalToThePassengerVote() {
        StandInHost.runApp { server, app ->
            val main = StandInHost.completeRide(app, StandInHost.acceptRide(server, app))

            assertNotNull("the main screen returns after the vote", main)
            val steps = listOf("driver.journey.arrived", "driver.journey.pickup", "driver.journey.dropoff",
                    "driver.journey.charge", "driver.journey.summary", "driver.journey.end", "driver.voting.vote")
            // Filtering to the listed names and dropping repeats keeps first-seen order. Equality
            // therefore shows that each step arrived in this order, and retries of a step do not
            // break it.
            assertEquals(steps, server.receivedMethods().filter { it in steps }.distinct())
        }
    }
}
