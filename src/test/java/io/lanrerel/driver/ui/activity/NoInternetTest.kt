/*
 * Stops the server before start-up and checks that the splash checks give up into a notifier
 * screen. That screen's confirm button must restart the checks at the splash screen.
 */
package io.lanrerel.driver.ui.activity

import android.view.View
import com.oga.driver.R
import io.lanrerel.driver.StandInHost
import io.lanrerel.driver.ui.activity.notifier.NotifierUserActivity
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class NoInternetTest {

    @Test
    fun anUnreachableServerShowsTheNoInternetNoticeWhoseTryAgainRestartsTheChecks() {
        StandInHost.runApp { server, app ->
            server.stop()
            Robolectric.buildActivity(SplashActivity::class.java).setup()

            // Waits up to 45 seconds, long enough for the reachability check to give up first.
            val notice = StandInHost.awaitActivity(app, NotifierUserActivity::class.java, 45)
            assertNotNull("the notice shows once the 30 s reachability check gives up", notice)
            // The confirm button acts as the try-again action.
            notice!!.findViewById<View>(R.id.fragment_notifier_confirm).performClick()
            assertNotNull(StandInHost.awaitActivity(app, SplashActivity::class.java))
        }
    }
}
