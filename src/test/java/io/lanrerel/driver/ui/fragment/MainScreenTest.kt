/*
 * Exercises the signed-in main screen: a driver fetch started from inside another fetch's
 * callback, the terms menu item, the earnings entry in the drawer and the logout entry. After
 * logout it ends the activity's lifecycle. It then checks that the drawer's passenger header has
 * left the default EventBus, so a closed screen keeps no subscriber.
 */
package io.lanrerel.driver.ui.fragment

import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.view.View
import com.oga.driver.R
import io.lanrerel.driver.StandInHost
import io.lanrerel.driver.controller.fetch2.DriverMeFetcher
import io.lanrerel.driver.controller.fetch2.FetcherProvider
import io.lanrerel.driver.model.model.user.Driver
import io.lanrerel.driver.ui.activity.WebViewActivity
import io.lanrerel.driver.ui.activity.login.LoginActivity
import io.lanrerel.driver.ui.view.menu.PassengerSelectView
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class MainScreenTest {

    @Test
    fun theDrawerShowsEarningsAndLogsOutAndTheMenuOpensTheTerms() {
        StandInHost.runApp { server, app ->
            val main = StandInHost.signIn(app)!!
            val fetcher = FetcherProvider.getDriverMeFetcher(main)
            var again: Boolean? = null
            // The second fetch starts from the first one's result, and only the inner callback
            // sets again, so a true value proves that a nested request completes.
            fetcher.fetchDriverMe(object : DriverMeFetcher.DriverMeCallback {
                override fun onResult(success: Boolean, driver: Driver?) = fetcher.fetchDriverMe(object : DriverMeFetcher.DriverMeCallback {
                    override fun onResult(success: Boolean, driver: Driver?) { again = success }
                }, false)
            }, false)
            assertTrue("the driver asked for again from a result comes", StandInHost.waitFor(10) { again == true })
            shadowOf(main).clickMenuItem(R.id.menu_terms)
            assertNotNull("the terms page", StandInHost.awaitActivity(app, WebViewActivity::class.java))

            val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
            drawer.openDrawer(GravityCompat.START, false)
            StandInHost.tapText(main, app.getString(R.string.menu_earnings))
            // Both parts must hold together: the pay request reached the server and its result
            // dialog is on screen.
            assertTrue(StandInHost.waitFor(10) { "driver.pay.get" in server.receivedMethods() && ShadowDialog.getLatestDialog()?.isShowing == true })
            ShadowDialog.getLatestDialog().dismiss()

            drawer.openDrawer(GravityCompat.START, false)
            // The header is captured before logout so the same instance can be checked after the
            // screen is destroyed, and single() fails unless exactly one such view exists.
            val header = StandInHost.viewsOf(drawer, PassengerSelectView::class.java).single()
            StandInHost.tap(StandInHost.findText(main.findViewById<View>(R.id.view_menu), app.getString(R.string.generic_logout))!!)
            assertNotNull("logged out to the login screen", StandInHost.awaitActivity(app, LoginActivity::class.java))
            // The lifecycle is ended explicitly so the registration check below runs against a
            // destroyed screen.
            StandInHost.controllerOf(main).pause().stop().destroy()
            assertFalse("the closed screen's drawer header leaves the event bus", EventBus.getDefault().isRegistered(header))
        }
    }
}
