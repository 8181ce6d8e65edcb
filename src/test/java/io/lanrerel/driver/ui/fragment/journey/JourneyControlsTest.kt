/*
 * Runs the controls of an accepted ride. outsideApp is given the navigation and dial actions
 * before they are used. The navigate menu item must open a google.navigation URI with the pickup
 * coordinates in driving mode, and the call button must fetch a number from the server before
 * dialling. A server change command must start the banner service with the classic-to-pool text
 * and show the added group. Confirming cancel must reach the server and clear the stored journey.
 */
package io.lanrerel.driver.ui.fragment.journey

import android.content.DialogInterface
import android.content.Intent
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
class JourneyControlsTest {

    @Test
    fun theDriverNavigatesAndCallsAPoolChangeShowsABannerAndTheDriverCancels() {
        StandInHost.runApp { server, app ->
            val main = StandInHost.acceptRide(server, app)
            StandInHost.outsideApp(app, Intent.ACTION_VIEW, "google.navigation")
            StandInHost.outsideApp(app, Intent.ACTION_DIAL, "tel")
            shadowOf(main).clickMenuItem(R.id.menu_start_nav)
            val navigation = shadowOf(app).nextStartedActivity?.data.toString()
            // The pattern fixes the latitude and longitude prefixes and the driving mode but
            // allows any further digits.
            assertTrue(navigation, Regex("google\\.navigation:q=51\\.50\\d+,-0\\.12\\d+&mode=d").matches(navigation))
            main.findViewById<View>(R.id.view_call).performClick()
            assertTrue(StandInHost.waitFor(10) { "driver.journey.get-phone-number" in server.receivedMethods() })
            // The number is dialled only after the server returns it, so both waits are needed, in
            // this order.
            assertTrue("dials the passenger", StandInHost.waitFor(5) { shadowOf(app).nextStartedActivity?.data.toString() == "tel:+447700900001" })

            server.command("change")
            var banner: Cracker? = null
            // The loop polls started services, keeps only one aimed at CrackerService, and reads
            // the banner from its serializable extra.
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
