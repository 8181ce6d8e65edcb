/*
 * Robolectric tests of the common library against a plain Application. They cover a permission
 * request that needs no settings screen, the validator chosen for each text input variation, the
 * version reported for an app with no version name, and a location provider stopped before it
 * connects. setUp makes the test application CommonContext.instance before each test, so library
 * code that reads it finds a context.
 */
package com.zalretro.common

import android.Manifest
import android.app.Application
import android.app.Fragment
import android.os.Bundle
import android.os.Looper
import android.text.InputType
import android.widget.EditText
import com.google.android.gms.common.ConnectionResult
import com.oga.driver.R
import com.zalretro.common.location.GmsLocationProvider
import com.zalretro.common.location.LocationDelegate
import com.zalretro.common.location.LocationProvider
import com.zalretro.common.util.AppVersionUtil
import com.zalretro.common.util.PermissionUtils
import com.zalretro.common.validation.EmailValidator
import com.zalretro.common.validation.MinLengthValidator
import com.zalretro.common.validation.ValidatorFactory
import com.zalretro.common.view.base.BaseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CommonLibraryTest {

    /**
     * Bare BaseActivity host for the permission test. The app theme is set before super.onCreate,
     * so the activity is created with it.
     */
    class PlainActivity : BaseActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(R.style.AppTheme)
            super.onCreate(savedInstanceState)
        }

        override fun getLayoutId() = 0
    }

    private lateinit var app: Application

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        CommonContext.instance = app
    }

    @Test
    fun aFragmentWhosePermissionsAreAllGrantedOpensNoSettings() {
        // With the permission already granted, the request must finish without starting any
        // activity for a result.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val activity = Robolectric.buildActivity(PlainActivity::class.java).setup().get()
        val fragment = Fragment()
        activity.fragmentManager.beginTransaction().add(fragment, "f").commitNow()
        PermissionUtils.requestFragmentPermissions(fragment, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION))
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }

    @Test
    fun textVariationsGetTheirOwnValidator() {
        fun validatorFor(variation: Int) =
            ValidatorFactory.createFor(EditText(app).apply { inputType = InputType.TYPE_CLASS_TEXT or variation })
        // The name and filter variations are checked by accepting an ordinary value; the email and
        // password variations by the validator class returned.
        assertTrue(validatorFor(InputType.TYPE_TEXT_VARIATION_PERSON_NAME).isValid("Dana Walker"))
        assertTrue(validatorFor(InputType.TYPE_TEXT_VARIATION_FILTER).isValid("Dana"))
        assertTrue(validatorFor(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) is EmailValidator)
        assertTrue(validatorFor(InputType.TYPE_TEXT_VARIATION_PASSWORD) is MinLengthValidator)
    }

    @Test
    fun anAppWithoutVersionNameGetsAnEmptyVersion() {
        // Clears versionName in the shadow package manager's own package info, so AppVersionUtil
        // reads null.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = null
        assertEquals("", AppVersionUtil.getVersionInfo().buildVersion)
    }

    @Test
    fun aProviderStoppedWhileConnectingStartsNoUpdates() {
        val provider = GmsLocationProvider(app, object : LocationDelegate() {
            override fun onLocationChanged(location: android.location.Location) {}
            override fun onProviderStarted(provider: LocationProvider) {}
            override fun onProviderFailed(provider: LocationProvider, result: ConnectionResult) {}
            override fun onProviderStopped(provider: LocationProvider) {}
        })
        // stop comes right after start, before the main looper runs any pending task. idle then
        // runs those tasks, and the provider must still report itself inactive.
        provider.start()
        provider.stop()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(provider.isActive)
    }
}
