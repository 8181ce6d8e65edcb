/*
 * Drives start-up with the draw-over-other-apps permission withheld and follows the app to its
 * missing-permissions screen and back. The splash screen asks first through a dialog, and
 * cancelling it leads to that screen, which must not have called the server yet. Tapping the
 * overlay row opens a dialog whose settings button sends the system overlay-settings intent. Once
 * the permission is granted, the action button returns to the splash checks.
 */
package io.lanrerel.driver.ui.activity

import android.provider.Settings
import android.view.View
import com.oga.driver.R
import io.lanrerel.driver.StandInHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class MissingPermissionsTest {

    @Test
    fun refusingToDrawOverAppsLeadsToTheMissingPermissionsScreenUntilItIsGranted() {
        StandInHost.runApp { server, app ->
            ShadowSettings.setCanDrawOverlays(false)
            Robolectric.buildActivity(SplashActivity::class.java).setup()
            assertTrue("the overlay permission is asked for", StandInHost.waitFor(5) { ShadowDialog.getLatestDialog()?.isShowing == true })
            // Cancelling rather than accepting the dialog is what routes the app to the
            // missing-permissions screen.
            ShadowDialog.getLatestDialog().cancel()

            val missing = StandInHost.awaitActivity(app, MissingPermissionsActivity::class.java)
            assertNotNull(missing)
            assertTrue("no server work before the permissions", "driver.config" !in server.receivedMethods())
            StandInHost.tapText(missing!!, app.getString(R.string.missing_perms_window_overlay_title))
            assertTrue(StandInHost.waitFor(5) { ShadowDialog.getLatestDialog()?.isShowing == true })
            StandInHost.tap(StandInHost.findText(ShadowDialog.getLatestDialog().window!!.decorView, app.getString(R.string.generic_settings))!!)
            assertEquals("the settings action opens the overlay screen", Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(missing).nextStartedActivity?.action)

            // Granting the permission before the click lets the start-up checks pass when the
            // screen is left.
            ShadowSettings.setCanDrawOverlays(true)
            missing.findViewById<View>(R.id.button_action).performClick()
            assertNotNull("back to the start-up checks", StandInHost.awaitActivity(app, SplashActivity::class.java))
        }
    }
}
