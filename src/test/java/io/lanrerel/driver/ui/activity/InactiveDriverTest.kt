/*
 * Signs in against seed data whose driver status is changed from active to inactive and checks
 * that the app refuses entry. There must be no main screen, a contact-the-company toast, and no
 * authenticated user left in the stored application state.
 */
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

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class InactiveDriverTest {

    @Test
    fun anInactiveDriverIsToldToContactTheCompanyAndLoggedOut() {
        StandInHost.runApp(StandInHost.seedDataWith("\"status\": \"active\"", "\"status\": \"inactive\"")) { _, app ->
            assertNull("no main screen", StandInHost.signIn(app))
            assertEquals(app.getString(R.string.contact_company), ShadowToast.getTextOfLatestToast())
            // This checks the persisted state, not only the UI, so the logout has to reach the
            // DAO.
            assertFalse("logged out", ApplicationStateDAO.applicationState.hasAuthenticatedUser())
        }
    }
}
