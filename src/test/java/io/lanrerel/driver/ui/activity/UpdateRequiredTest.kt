/*
 * Raises the minimum Android build in the seed data above the app's own and checks that sign-in
 * lands on the update-required screen. That screen's action must open the app's store page.
 */
package io.lanrerel.driver.ui.activity

import android.view.View
import com.oga.driver.R
import io.lanrerel.driver.StandInHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class UpdateRequiredTest {

    @Test
    fun aMinimumBuildAboveTheAppsSendsTheDriverToTheStore() {
        StandInHost.runApp(StandInHost.seedDataWith("\"android\": 1", "\"android\": 2")) { _, app ->
            StandInHost.signIn(app)
            val update = StandInHost.awaitActivity(app, UpdateRequiredActivity::class.java)
            assertNotNull(update)
            update!!.findViewById<View>(R.id.button_action).performClick()
            // The intent is read from the application shadow, and its data must be the market URI
            // for this package.
            assertEquals("market://details?id=com.oga.driver", shadowOf(app).nextStartedActivity?.data.toString())
        }
    }
}
