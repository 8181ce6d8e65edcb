/*
 * Completes a ride, opens the ride list from the drawer and checks that the finished ride appears
 * with its formatted amount. Tapping its pickup text must then open the detail screen, which shows
 * the drop-off.
 */
package io.lanrerel.driver.ui.fragment.history

import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import com.oga.driver.R
import io.lanrerel.driver.StandInHost
import io.lanrerel.driver.ui.activity.rides.RideHistoryDetailsActivity
import io.lanrerel.driver.ui.activity.rides.RidesActivity
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class RideHistoryTest {

    @Test
    fun aFinishedRideIsListedAndItsRowOpensTheRideDetail() {
        StandInHost.runApp { server, app ->
            val main = StandInHost.completeRide(app, StandInHost.acceptRide(server, app))!!
            main.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START, false)
            StandInHost.tapText(main, app.getString(R.string.menu_navigation))

            val rides = StandInHost.awaitActivity(app, RidesActivity::class.java)!!
            // The fare is matched exactly as shown, with currency symbol, space and two decimals,
            // so a format change fails here.
            assertTrue("the ride is listed", StandInHost.waitFor(10) { StandInHost.findText(rides.window.decorView, "£ 12.50") != null })
            // The row is tapped through its pickup label, which findText has to locate in the
            // list's window.
            StandInHost.tap(StandInHost.findText(rides.window.decorView, "Pickup point")!!)

            val detail = StandInHost.awaitActivity(app, RideHistoryDetailsActivity::class.java)
            assertNotNull(detail)
            assertTrue(StandInHost.findText(detail!!.window.decorView, "Drop-off point") != null)
        }
    }
}
