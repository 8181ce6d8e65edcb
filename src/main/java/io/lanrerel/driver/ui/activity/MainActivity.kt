/*
 * Hosts the main fragment and the drawer menu, and reacts to location tracker events. While
 * started, it listens to LocationTracker, starts LocationUpdateService and keeps the screen on. A
 * rejected location opens DriverFakeGPSActivity on top. The MainFragment reference is saved
 * through the fragment manager under KEY_MAIN_FRAGMENT_REF and restored in onBeforeContentView, so
 * createMainFragment reuses it instead of building a new one. The Launcher builds the intent,
 * stores the KEY_IS_BRING flag and lets callers adjust the intent; onStart reads that flag to
 * decide on lock-screen flags.
 */
package io.lanrerel.driver.ui.activity

import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.view.KeyEvent
import android.view.WindowManager
import com.oga.driver.R
import com.zalretro.common.view.drawer.DrawerController
import com.zalretro.common.view.fragment.ContentFragment
import io.lanrerel.driver.Logger
import io.lanrerel.driver.controller.menu.MainDrawerMenuController
import io.lanrerel.driver.controller.menu.MenuActionHandler
import io.lanrerel.driver.controller.service.LocationUpdateService
import io.lanrerel.driver.helpers.SessionTracker
import io.lanrerel.driver.location.LocationTracker
import io.lanrerel.driver.model.config.DebugSettings
import io.lanrerel.driver.model.e.PoolLookupSample
import io.lanrerel.driver.ui.callback.ActivityHost
import io.lanrerel.driver.ui.fragment.MainFragment
import org.greenrobot.eventbus.EventBus

class MainActivity : BaseActivity(), LocationTracker.Listener, ActivityHost {

    /**
     * Set either by restoreFragment or lazily by createMainFragment, and returned by
     * getMainFragment.
     */
    private var fragment: MainFragment? = null
    private var drawerMenuController: MainDrawerMenuController? = null

    fun getMainFragment(): MainFragment? = fragment

    override fun onBeforeContentView(savedInstanceState: Bundle?) {
        super.onBeforeContentView(savedInstanceState)
        restoreFragment(savedInstanceState)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Unlike onStart, this applies lock-screen flags for every new intent, whatever
        // KEY_IS_BRING holds.
        SessionTracker.applyLockScreenFlags(this, window)
    }

    override fun onStart() {
        super.onStart()
        val i = intent
        if (i != null) {
            val bundle = i.extras
            // A missing extra reads as false, so only launches through start(context, true, block)
            // apply lock-screen flags here.
            if (bundle != null && bundle.getBoolean("KEY_IS_BRING", false)) {
                SessionTracker.applyLockScreenFlags(this, window)
            }
        }
        LocationTracker.addListener(this)
        LocationUpdateService.startService(this)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onProviderStarted(splytLocationManager: LocationTracker) {
        // Once the location provider has started, the tracker is asked to check location settings,
        // passing false.
        splytLocationManager.checkLocationSettings(false, this)
    }

    override fun onLocationChanged(location: Location) {
        // no-op
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        // Debug builds post a sample pool when the P key is released
        if (DebugSettings.isDebugEnabled && keyCode == KeyEvent.KEYCODE_P) {
            EventBus
                .getDefault()
                .post(PoolLookupSample.driverLookupCreatedPool)
        }
        // The parent result is returned either way, so the P key still goes through normal
        // handling.
        return super.onKeyUp(keyCode, event)
    }

    override fun onLocationRejected(location: Location) {
        Logger.logDebug("MainActivity onStartedFakingLocation(): [%s]", location)
        // This activity keeps running; the fake-GPS screen opens above it and closes itself on the
        // next accepted location.
        DriverFakeGPSActivity.start(this)
    }

    override fun onLocationRestored() {
        // Nothing to do here beyond logging, because DriverFakeGPSActivity listens for the restore
        // itself.
        Logger.logDebug("MainActivity onEndedFakingLocation()")
    }

    override fun getLayoutId() = R.layout.activity_main

    override fun onSaveInstanceState(outState: Bundle) {
        // Stored under the same key that restoreFragment checks on recreation.
        fragmentManager.putFragment(outState, "KEY_MAIN_FRAGMENT_REF", fragment)
        super.onSaveInstanceState(outState)
    }

    override fun exitOrPopBackStack(popBackStack: Boolean) {
        // The popBackStack flag is ignored; the activity always finishes.
        finish()
    }

    override fun createMainFragment(savedInstanceState: Bundle?): ContentFragment {
        // savedInstanceState is unused; a fragment restored earlier in onBeforeContentView takes
        // priority over a new MainFragment.
        if(fragment == null) {
            this.fragment = MainFragment()
        }
        return fragment!!
    }

    override fun getDrawerController(): DrawerController {
        var controller = drawerMenuController
        // The drawer controller is built once with its menu listener and cached in
        // drawerMenuController for later calls.
        if(controller == null) {
            val menu = MenuActionHandler()
            controller = MainDrawerMenuController(this).apply {
                setSelectionListener(menu.menuListener)

            }
        }
        drawerMenuController = controller
        return controller
    }

    override fun getContentFragment(): ContentFragment? {
        // Reads whatever sits in fragment_container now, which need not be the cached fragment; it
        // is null if that is not a ContentFragment.
        return (fragmentManager.findFragmentById(R.id.fragment_container) as? ContentFragment)
    }

    private fun restoreFragment(savedInstanceState: Bundle?) {
        if(savedInstanceState != null && savedInstanceState.containsKey("KEY_MAIN_FRAGMENT_REF")) {
            // The cast requires the saved fragment to be a MainFragment.
            this.fragment = fragmentManager.getFragment(savedInstanceState, "KEY_MAIN_FRAGMENT_REF") as MainFragment
        }
    }

    // Companion
    companion object Launcher {
        fun start(context: Context) {
            // Overloads chain down: start(ctx) becomes start(ctx, null), which becomes start(ctx,
            // false, null).
            start(context, null)
        }

        fun start(context: Context?, block: (Intent.() -> Unit)?) {
            start(context, false, block)
        }

        /**
         * A null context does nothing. The block runs after KEY_IS_BRING is put, so it can
         * override that extra.
         */
        fun start(context: Context?, isBring: Boolean, block: (Intent.() -> Unit)?) {
            if(context == null) {
                return
            }
            val intent = BaseActivity.createIntent(context, MainActivity::class.java)
            intent.putExtra("KEY_IS_BRING", isBring)
            if(block != null) {
                intent.block()
            }
            context.startActivity(intent)
        }
    }
}
