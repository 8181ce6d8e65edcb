package io.lanrerel.driver

import io.lanrerel.driver.app.SplytApplication
import io.lanrerel.driver.ui.activity.SplashActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class AppStartTest {

    @Test
    fun applicationStartsFromTheManifestAndReachesTheServer() {
        val server = StandInHost.startServer()
        try {
            val app = RuntimeEnvironment.getApplication()
            assertTrue(app is SplytApplication)
            StandInHost.prepareDevice(app)
            Robolectric.buildActivity(SplashActivity::class.java).setup()
            assertTrue(StandInHost.waitFor(20) { "driver.config" in server.receivedMethods() })
        } finally {
            server.stop()
        }
    }
}
