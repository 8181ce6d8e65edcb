package io.lanrerel.driver.ui.activity

import android.view.View
import com.oga.driver.R
import io.lanrerel.driver.StandInHost
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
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
            ShadowDialog.getLatestDialog().cancel()

            val missing = StandInHost.awaitActivity(app, MissingPermissionsActivity::class.java)
            assertNotNull(missing)
            assertTrue("no server work before the permissions", "driver.config" !in server.receivedMethods())

            ShadowSettings.setCanDrawOverlays(true)
            missing!!.findViewById<View>(R.id.button_action).performClick()
            assertNotNull("back to the start-up checks", StandInHost.awaitActivity(app, SplashActivity::class.java))
        }
    }
}
