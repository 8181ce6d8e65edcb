/*
 * Unlocks the hidden settings screen from the login screen and checks its switches and server
 * choice. The menu header takes ten clicks and then a long press before a password prompt appears,
 * and the password constant from DebugSettings opens the screen. Two toggles must update the
 * location and volume settings. Picking a custom URL and then leaving the screen must save it and
 * make the app connect to a second server started on a free port.
 */
package io.lanrerel.driver.ui.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import com.oga.driver.R
import io.lanrerel.driver.StandInHost
import io.lanrerel.driver.helpers.ApplicationHelper
import io.lanrerel.driver.model.config.DebugSettings
import io.lanrerel.driver.model.config.LocationSettings
import io.lanrerel.driver.ui.activity.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import standin.server.StandInServer
import java.nio.file.Paths

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class SecretMenuTest {

    @Test
    fun theUnlockedSecretMenuSetsSwitchesAndMovesTheAppToAnotherServer() {
        StandInHost.runApp { _, app ->
            Robolectric.buildActivity(SplashActivity::class.java).setup()
            val login = StandInHost.awaitActivity(app, LoginActivity::class.java)!!
            val header = login.findViewById<View>(R.id.item_menu_header_secret)
            repeat(10) { header.performClick() }
            header.performLongClick()
            // The prompt is read as the newest dialog, so it must be the one opened by the long
            // press.
            val prompt = ShadowDialog.getLatestDialog() as AlertDialog
            StandInHost.findField(prompt.window!!.decorView)!!.setText(DebugSettings.SECRET_MENU_PASSWORD)
            prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

            val secret = StandInHost.awaitActivity(app, SecretActivity::class.java)!!
            secret.findViewById<View>(R.id.activity_secret_gps).performClick()
            secret.findViewById<View>(R.id.activity_secret_low_volume).performClick()
            assertTrue("manual location", LocationSettings.isManualLocationEnabled())
            assertTrue("low volume", ApplicationHelper.isLowVolumeEnabled())

            // Port 0 lets the system pick a free port, which is read back through port(), so it
            // cannot clash with the first server.
            val other = StandInServer.start(0, Paths.get("stubs/server/data.json"))
            try {
                val url = "ws://127.0.0.1:${other.port()}/"
                secret.findViewById<EditText>(R.id.custom_url_input).setText(url)
                secret.findViewById<Spinner>(R.id.url_selector).setSelection(3)
                // Leaving the screen with back is what stores the choice, which getSavedUrl checks
                // right after.
                secret.onBackPressed()
                assertEquals(url, ApplicationHelper.getSavedUrl())
                // The condition only holds once the second server has logged driver.config.
                assertTrue("the app connects to the chosen server", StandInHost.waitFor(15) { StandInHost.startRequested(app); "driver.config" in other.receivedMethods() })
            } finally {
                // Stopping the second server in finally keeps a failed assertion from leaving its
                // port open.
                other.stop()
            }
        }
    }
}
