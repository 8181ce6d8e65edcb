package io.lanrerel.driver.ui.activity

import com.oga.driver.R
import io.lanrerel.driver.StandInHost
import io.lanrerel.driver.model.dao.ApplicationStateDAO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class InactiveDriverTest {

    @Test
    fun anInactiveDriverIsToldToContactTheCompanyAndLoggedOut() {
        val data = File.createTempFile("data", ".json").apply { deleteOnExit() }
        data.writeText(File("stubs/server/data.json").readText().replaceFirst("\"status\": \"active\"", "\"status\": \"inactive\""))
        StandInHost.runApp(data.toPath()) { _, app ->
            assertNull("no main screen", StandInHost.signIn(app))
            assertEquals(app.getString(R.string.contact_company), ShadowToast.getTextOfLatestToast())
            assertFalse("logged out", ApplicationStateDAO.applicationState.hasAuthenticatedUser())
        }
    }
}
