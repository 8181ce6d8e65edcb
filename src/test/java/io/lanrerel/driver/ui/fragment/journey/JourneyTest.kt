package io.lanrerel.driver.ui.fragment.journey

import android.app.Activity
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.EditText
import com.oga.driver.R
import io.lanrerel.driver.StandInHost
import io.lanrerel.driver.ui.activity.MainActivity
import io.lanrerel.driver.ui.activity.VotesActivity
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import standin.server.StandInServer

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class JourneyTest {

    @Test
    fun driverRunsAJourneyFromArrivalToThePassengerVote() {
        StandInHost.runApp { server, app ->
            val main = StandInHost.acceptRide(server, app)

            tapText(main, app.getString(R.string.journey_action_arrived))
            assertTrue(awaitMethod(server, "driver.journey.arrived"))
            tapText(main, app.getString(R.string.journey_action_pickup))
            chooseFirstAction()
            assertTrue(awaitMethod(server, "driver.journey.pickup"))
            tapText(main, app.getString(R.string.journey_action_dropoff))
            chooseFirstAction()
            assertTrue(awaitMethod(server, "driver.journey.dropoff"))

            assertTrue("the charge step shows", StandInHost.waitFor(10) { main.findViewById<EditText>(R.id.text_fare)?.isShown == true })
            main.findViewById<EditText>(R.id.text_fare).setText("12.50")
            main.findViewById<View>(R.id.button_submit).performClick()
            assertTrue(awaitMethod(server, "driver.journey.charge"))

            assertTrue("the summary shows the fare", StandInHost.waitFor(15) { StandInHost.findText(main.window.decorView, "£ 12.50") != null })
            tapText(main, app.getString(R.string.generic_finish))
            assertTrue(awaitMethod(server, "driver.journey.end"))

            val votes = StandInHost.awaitActivity(app, VotesActivity::class.java)
            assertNotNull(votes)
            votes!!.findViewById<View>(R.id.view_vote_up_container).performClick()
            assertTrue(awaitMethod(server, "driver.voting.vote"))
            assertNotNull("the main screen returns", StandInHost.awaitActivity(app, MainActivity::class.java))
        }
    }

    private fun tapText(activity: Activity, text: String) {
        assertTrue("$text shows", StandInHost.waitFor(10) { StandInHost.findText(activity.window.decorView, text) != null })
        StandInHost.findText(activity.window.decorView, text)!!.performClick()
    }

    /** Chooses the first row of the passenger group's action sheet. */
    private fun chooseFirstAction() {
        assertTrue(StandInHost.waitFor(5) { ShadowDialog.getLatestDialog()?.isShowing == true })
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
    }

    private fun awaitMethod(server: StandInServer, method: String) =
            StandInHost.waitFor(10) { method in server.receivedMethods() }
}
