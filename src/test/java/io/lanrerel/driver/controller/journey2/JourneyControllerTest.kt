package io.lanrerel.driver.controller.journey2

import com.zalretro.common.view.fragment.ContentFragment
import io.lanrerel.driver.StandInHost
import io.lanrerel.driver.helpers.ApplicationHelper
import io.lanrerel.driver.model.LocationHolder
import io.lanrerel.driver.model.dao.ApplicationStateDAO
import io.lanrerel.driver.model.model.user.Driver
import io.lanrerel.driver.ui.fragment.MainFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class JourneyControllerTest {

    @Test
    fun aStepWaitingForTheLocationRunsOnceOnTheNextUpdate() {
        StandInHost.runApp { _, _ ->
            // Manual location on and a driver without a position: the location is not known yet.
            ApplicationHelper.setSecretUnlocked(true)
            ApplicationStateDAO.setEnableManualLocation(true)
            ApplicationStateDAO.setDriver(Driver())
            var runs = 0
            // An anonymous subclass with no view contract lets the controller run without a
            // screen, and it queues the step from init, before any update arrives.
            val controller = object : JourneyController(MainFragment()) {
                override fun getViewContract(): ContentFragment? = null
                init { runWhenLocationKnown { runs++ } }
            }
            // Three updates at the same fix. A step that ran on each would leave runs at 3, and
            // one left waiting would leave it at 0, so the expected 1 rules out both.
            repeat(3) { controller.onLocationUpdated(LocationHolder(StandInHost.fix(51.5, -0.12))) }
            assertEquals(1, runs)
        }
    }
}
