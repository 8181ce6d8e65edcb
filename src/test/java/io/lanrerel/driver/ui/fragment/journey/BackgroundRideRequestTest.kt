/*
 * Checks that ride offers reach a driver whose main screen is paused and stopped. The server's
 * offer command must bring the main screen to the front with accept showing. Reject clears it, and
 * a second offer shows again. After that screen is destroyed and the app relaunched from splash,
 * the app must ask the server for the current lookup and show the pending offer.
 */
package io.lanrerel.driver.ui.fragment.journey

import android.view.View
import com.oga.driver.R
import io.lanrerel.driver.StandInHost
import io.lanrerel.driver.ui.activity.MainActivity
import io.lanrerel.driver.ui.activity.SplashActivity
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class BackgroundRideRequestTest {

    @Test
    fun aRequestToAHiddenAppBringsTheMainScreenARejectClearsItAndAPendingOneIsFetchedAtStart() {
        StandInHost.runApp { server, app ->
            val main = StandInHost.signIn(app)!!
            assertTrue(StandInHost.goOnline(server, app, main))
            // Pausing and stopping without destroying leaves the app in the background while it is
            // still online.
            StandInHost.controllerOf(main).pause().stop()

            server.command("offer")
            // Nothing in the test starts this screen, so it has to come forward on its own within
            // 10 seconds.
            val front = StandInHost.awaitActivity(app, MainActivity::class.java, 10)
            assertNotNull("the hidden app comes to the front", front)
            assertTrue("with the request", StandInHost.waitFor(10) { front!!.findViewById<View>(R.id.button_accept)?.isShown == true })
            front!!.findViewById<View>(R.id.button_reject).performClick()
            assertTrue("a rejected request leaves the screen", StandInHost.waitFor(10) { front.findViewById<View>(R.id.button_accept)?.isShown != true })
            server.command("offer")
            assertTrue(StandInHost.waitFor(10) { front.findViewById<View>(R.id.button_accept)?.isShown == true })

            StandInHost.controllerOf(front).pause().stop().destroy()
            Robolectric.buildActivity(SplashActivity::class.java).setup()
            // The 20-second wait covers the start-up checks between the splash and main screens.
            val restarted = StandInHost.awaitActivity(app, MainActivity::class.java, 20)
            assertTrue(StandInHost.waitFor(5) { "driver.driver-lookup.current.get" in server.receivedMethods() })
            assertTrue("a restart shows the pending request", StandInHost.waitFor(10) { restarted!!.findViewById<View>(R.id.button_accept)?.isShown == true })
        }
    }
}
