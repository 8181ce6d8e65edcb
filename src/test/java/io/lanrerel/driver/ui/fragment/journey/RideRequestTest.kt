package io.lanrerel.driver.ui.fragment.journey

import android.view.View
import com.oga.driver.R
import io.lanrerel.driver.StandInHost
import io.lanrerel.driver.model.dao.JourneyStateDAO
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class RideRequestTest {

    @Test
    fun onlineDriverAcceptsARideRequestAndTheJourneyStarts() {
        StandInHost.runApp { server, app ->
            val main = StandInHost.signIn(app)!!
            assertTrue(StandInHost.goOnline(server, app, main))

            server.command("offer")
            assertTrue(StandInHost.waitFor(10) { main.findViewById<View>(R.id.button_accept)?.isShown == true })
            main.findViewById<View>(R.id.button_accept).performClick()

            assertTrue(StandInHost.waitFor(15) { JourneyStateDAO.journey != null })
            assertTrue("driver.driver-lookup.respond" in server.receivedMethods())
            assertTrue("the request overlay closes", StandInHost.waitFor(5) { main.findViewById<View>(R.id.button_accept)?.isShown != true })
        }
    }
}
