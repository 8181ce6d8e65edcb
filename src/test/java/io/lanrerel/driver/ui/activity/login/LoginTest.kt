/*
 * Walks a first sign-in from the splash screen through the login form. An empty password keeps the
 * button disabled, and a wrong password shows the error label without starting another screen. The
 * right password must reach the main screen after the server has received driver.me.
 */
package io.lanrerel.driver.ui.activity.login

import android.view.View
import android.widget.EditText
import com.oga.driver.R
import io.lanrerel.driver.StandInHost
import io.lanrerel.driver.ui.activity.MainActivity
import io.lanrerel.driver.ui.activity.SplashActivity
import org.junit.Assert.assertFalse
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
class LoginTest {

    @Test
    fun newDriverLogsInThroughTheLoginScreenAndReachesTheMainScreen() {
        StandInHost.runApp { server, app ->
            Robolectric.buildActivity(SplashActivity::class.java).setup()
            val login = StandInHost.awaitActivity(app, LoginActivity::class.java)!!
            val email = login.findViewById<EditText>(R.id.login_email)
            val password = login.findViewById<EditText>(R.id.login_password)
            val button = login.findViewById<View>(R.id.login_button)

            email.setText("dana@example.com")
            // Only the email is set at this point, so the disabled state comes from the missing
            // password alone.
            assertFalse("an empty password cannot be sent", button.isEnabled)

            password.setText("wrong-password")
            button.performClick()
            assertTrue(StandInHost.waitFor(10) { login.findViewById<View>(R.id.error_label).visibility == View.VISIBLE })
            // A null result shows that the failed attempt requested nothing new.
            assertNull(StandInHost.startRequested(app))

            password.setText("driver1pass")
            button.performClick()
            assertNotNull(StandInHost.awaitActivity(app, MainActivity::class.java))
            assertTrue("driver.me" in server.receivedMethods())
        }
    }
}
