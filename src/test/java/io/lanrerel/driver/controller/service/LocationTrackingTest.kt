package io.lanrerel.driver.controller.service

import android.app.NotificationManager
import android.content.Intent
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.WindowManager
import com.oga.driver.R
import io.lanrerel.driver.StandInHost
import io.lanrerel.driver.ui.activity.DriverFakeGPSActivity
import io.lanrerel.driver.ui.activity.MainActivity
import io.lanrerel.driver.ui.view.LogoImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class LocationTrackingTest {

    @Test
    fun anOnlineDriversFixesAreUploadedTheBubbleOrANotificationReturnsToTheAppAndAMockFixIsReported() {
        StandInHost.runApp { server, app ->
            val locations = shadowOf(app.getSystemService(LocationManager::class.java))
            // The GPS provider is enabled before sign-in, ahead of any request the app makes for
            // fixes.
            locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
            val main = StandInHost.signIn(app)!!
            assertTrue(StandInHost.goOnline(server, app, main))

            locations.simulateLocation(StandInHost.fix(51.5, -0.12))
            // The 45 s wait leaves room beyond the 30 s tick that the message names.
            assertTrue("the fix is uploaded on the next 30 s tick", StandInHost.waitFor(45) { "driver.update-locations" in server.receivedMethods() })

            // Pausing and stopping the main screen hides the app, which is the case the bubble is
            // expected in.
            StandInHost.controllerOf(main).pause().stop()
            // Views added straight to the window manager rather than to an activity are found
            // through its shadow.
            val windows = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java))
            var bubble: View? = null
            assertTrue("the bubble shows while the app is hidden", StandInHost.waitFor(5) {
                bubble = windows.views.firstOrNull { it is LogoImageView }
                bubble != null
            })
            bubble!!.performClick()
            // The bubble's tap should start a new main screen, which is collected through the
            // host's queue of requested activities.
            val reopened = StandInHost.awaitActivity(app, MainActivity::class.java, 5)
            assertNotNull("the bubble reopens the main screen", reopened)

            // The third argument marks this fix as coming from a mock provider.
            locations.simulateLocation(StandInHost.fix(51.5001, -0.1201, true))
            val blocked = StandInHost.awaitActivity(app, DriverFakeGPSActivity::class.java, 10)
            assertNotNull("a mock fix blocks the app", blocked)
            assertTrue(StandInHost.waitFor(10) { "driver.report.fake-gps" in server.receivedMethods() })
            // Registers another app that answers dial intents for tel URIs, so the help button's
            // intent resolves.
            StandInHost.outsideApp(app, Intent.ACTION_DIAL, "tel")
            blocked!!.findViewById<View>(R.id.help_button).performClick()
            // The dial intent is read straight from the started-activity queue, because the host
            // only prints intents aimed at other apps and returns null for them.
            assertEquals("help dials", "tel:" + app.getString(R.string.gps_help_number), shadowOf(app).nextStartedActivity?.data.toString())

            // With overlays refused and both screens stopped, the app is hidden again without the
            // bubble's permission.
            ShadowSettings.setCanDrawOverlays(false)
            listOf(blocked, reopened!!).forEach { StandInHost.controllerOf(it).pause().stop() }
            val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
            assertTrue("without drawing over apps a notification stands in for the bubble",
                    StandInHost.waitFor(5) { notifications.getNotification(153) != null })

            // The lambda rereads the registered receivers on each call and counts those filtering
            // for connectivity changes.
            val receivers = { shadowOf(app).registeredReceivers.count { it.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION) } }
            // There is exactly one while the location service runs.
            assertEquals(1, receivers())
            // Destroys the controller that the host kept when it first ran the location service.
            StandInHost.serviceOf(LocationUpdateService::class.java)!!.destroy()
            // Three plain fixes, 20 s apart, end the fake-GPS block: a service still listening to the tracker would go online again.
            repeat(3) { i -> locations.simulateLocation(StandInHost.fix(51.5002, -0.1202).apply { elapsedRealtimeNanos += (i + 1) * 20_000_000_000L }) }
            // Runs the main looper's pending work so that any listener the fixes reached has acted
            // before the second count.
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals("a destroyed service keeps no receiver and no tracker listener", 0, receivers())
        }
    }
}
