package io.lanrerel.driver

import io.lanrerel.driver.app.SplytApplication
import io.lanrerel.driver.ui.activity.SplashActivity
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
    fun applicationStartsFromTheManifestAndReachesTheServer() {
        StandInHost.runApp { server, app ->
            assertTrue(app is SplytApplication)
            Robolectric.buildActivity(SplashActivity::class.java).setup()
            assertTrue(StandInHost.waitFor(20) { "driver.config" in server.receivedMethods() })
        }
    }
}
