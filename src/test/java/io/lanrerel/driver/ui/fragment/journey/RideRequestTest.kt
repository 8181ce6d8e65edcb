/*
 * Brings the driver online, lets one offer expire across a pause and accepts the next. The
 * countdown must keep running while paused, so the offer closes after resume and a respond call is
 * sent. The second offer is accepted, a journey is stored, two respond calls are on record and the
 * overlay closes.
 */
package io.lanrerel.driver.ui.fragment.journey

import android.view.View
import com.oga.driver.R
import io.lanrerel.driver.StandInHost
import io.lanrerel.driver.model.dao.JourneyStateDAO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class RideRequestTest {

    @Test
    fun aRequestLeftAcrossAPauseTimesOutAndTheNextIsAcceptedAndTheJourneyStarts() {
        StandInHost.runApp { server, app ->
            val main = StandInHost.signIn(app)!!
            assertTrue(StandInHost.goOnline(server, app, main))

            server.command("offer")
            assertTrue(StandInHost.waitFor(10) { main.findViewById<View>(R.id.button_accept)?.isShown == true })
            StandInHost.controllerOf(main).pause()
            // A condition that never holds turns waitFor into a fixed two-second sleep while the
            // screen is paused.
            StandInHost.waitFor(2) { false }
            StandInHost.controllerOf(main).resume()
            assertTrue("the countdown runs on and closes the request", StandInHost.waitFor(25) { main.findViewById<View>(R.id.button_accept)?.isShown != true })
            assertTrue("driver.driver-lookup.respond" in server.receivedMethods())

            server.command("offer")
            assertTrue(StandInHost.waitFor(10) { main.findViewById<View>(R.id.button_accept)?.isShown == true })
            main.findViewById<View>(R.id.button_accept).performClick()

            assertTrue(StandInHost.waitFor(15) { JourneyStateDAO.journey != null })
            // One respond call for the expired offer and one for the accepted offer make two.
            assertEquals(2, server.receivedMethods().count { it == "driver.driver-lookup.respond" })
            assertTrue("the request overlay closes", StandInHost.waitFor(5) { main.findViewById<View>(R.id.button_accept)?.isShown != true })
        }
    }
}
