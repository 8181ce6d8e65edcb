/*
 * Starts the application from the manifest against the server that StandInHost runs. The splash
 * screen is paused and resumed once, and the test checks that the app asks for driver.config
 * exactly once and opens LoginActivity a single time.
 */
package io.lanrerel.driver

import io.lanrerel.driver.app.SplytApplication
import io.lanrerel.driver.ui.activity.SplashActivity
import io.lanrerel.driver.ui.activity.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class AppStartTest {

    @Test
    fun applicationStartsFromTheManifestAndReachesTheServerOnceAcrossAPause() {
        StandInHost.runApp { server, app ->
            assertTrue(app is SplytApplication)
            Robolectric.buildActivity(SplashActivity::class.java).setup().pause().resume()
            assertTrue(StandInHost.waitFor(20) { "driver.config" in server.receivedMethods() })
            assertNotNull(StandInHost.awaitActivity(app, LoginActivity::class.java))
            // The condition is always false, so this only lets three seconds pass for any second
            // request or activity start to show up.
            StandInHost.waitFor(3) { false }
            assertNull("the next screen opens once", StandInHost.requestedActivity(app))
            assertEquals(1, server.receivedMethods().count { it == "driver.config" })
        }
    }
}
