package io.lanrerel.driver.ui.fragment.journey

import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.view.View
import com.oga.driver.R
import io.lanrerel.driver.StandInHost
import io.lanrerel.driver.controller.service.CrackerService
import io.lanrerel.driver.model.dao.JourneyStateDAO
import io.lanrerel.driver.ui.cracker.Cracker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class JourneyChangeTest {

    @Test
    fun aClassicRideTurnedPoolShowsABannerAndTheDriverCancelsTheJourney() {
        StandInHost.runApp { server, app ->
            val main = StandInHost.acceptRide(server, app)

            server.command("change")
            var banner: Cracker? = null
            assertTrue(StandInHost.waitFor(10) {
                shadowOf(app).nextStartedService?.takeIf { it.component?.className == CrackerService::class.java.name }
                        ?.let { banner = it.getSerializableExtra(Cracker.tag) as Cracker }
                banner != null
            })
            assertEquals(app.getString(R.string.cracker_classic_to_pool), banner!!.text.toString())
            assertTrue("the new group shows", StandInHost.waitFor(10) { StandInHost.findText(main.window.decorView, "Ben") != null })

            main.findViewById<View>(R.id.button_cancel).performClick()
            assertTrue(StandInHost.waitFor(5) { ShadowDialog.getLatestDialog()?.isShowing == true })
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            assertTrue(StandInHost.waitFor(10) { "driver.journey.cancel" in server.receivedMethods() })
            assertTrue("the journey ends", StandInHost.waitFor(10) { JourneyStateDAO.journey == null })
        }
    }
}
