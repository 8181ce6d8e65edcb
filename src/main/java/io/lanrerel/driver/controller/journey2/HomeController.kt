/*
 * Runs the idle home step for a driver. It keeps an online/offline switch in the options menu in
 * step with the stored driver state, and shows an offline panel in the bottom slot when the driver
 * is not online. Incoming lookup requests are shown as an overlay fragment with a request sound;
 * showDriverLookup and clearDriverLookup pair up to open and close both the overlay and the
 * player. Lookups arrive through EventBus subscribers or, on start, from PendingLookupHolder, and
 * a JourneyEvent ends the step via closeController.
 */
package io.lanrerel.driver.controller.journey2

import android.content.Intent
import android.media.MediaPlayer
import android.support.v4.app.DialogFragment
import android.support.v4.view.MenuItemCompat
import android.support.v7.widget.SwitchCompat
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.widget.CompoundButton
import com.zalretro.common.util.withClearTop
import com.zalretro.common.view.fragment.ContentFragment
import com.zalretro.network.IdGenerator
import com.zalretro.network.exception.NetworkException
import com.oga.driver.R
import io.lanrerel.driver.app.SplytApplication
import io.lanrerel.driver.app.lookup.PendingLookupHolder
import io.lanrerel.driver.controller.network.user.UpdateStateRequest
import io.lanrerel.driver.controller.network.push.DriverLookUpCreatedPush
import io.lanrerel.driver.controller.network.push.DriverLookupUpdatedPush
import io.lanrerel.driver.controller.driver.DriverStateController
import io.lanrerel.driver.helpers.ApplicationHelper
import io.lanrerel.driver.helpers.RingerController
import io.lanrerel.driver.location.LocationTracker
import io.lanrerel.driver.model.DriverUpdatedEvent
import io.lanrerel.driver.model.JourneyEvent
import io.lanrerel.driver.model.dao.ApplicationStateDAO
import io.lanrerel.driver.model.dao.JourneyStateDAO
import io.lanrerel.driver.model.model.LookupValidity
import io.lanrerel.driver.model.model.user.DriverState
import io.lanrerel.driver.ui.activity.UpdateRequiredActivity
import io.lanrerel.driver.ui.activity.WebViewActivity
import io.lanrerel.driver.ui.fragment.BaseFragment
import io.lanrerel.driver.ui.fragment.MainFragment
import io.lanrerel.driver.ui.fragment.OfflineOverlayFragment
import io.lanrerel.driver.ui.fragment.journey.DriverLookupFragment
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeController(mainFragment: MainFragment) : JourneyController(mainFragment) {

    private var driverLookupFragment: DriverLookupFragment? = null
    private var switchState: SwitchCompat? = null
    private var currentDriverLookup: LookupValidity? = null
    /**
     * Sound player for a lookup request, non-null only between startPlayer and stopPlayer.
     */
    private var player: MediaPlayer? = null
    // Set when the lookup overlay could not be hidden yet and must be cleared once restored
    private var resumeRequested: Boolean = false

    override fun getViewContract(): Nothing? {
        return null
    }

    override fun isMapEnabled(): Boolean {
        return true
    }

    /**
     * If an update is required, UpdateRequiredActivity is started with a cleared back stack and
     * the host activity finishes.
     */
    override fun onCreate() {
        mainFragment.moveToLastKnownLocation()
        if (ApplicationHelper.isUpdateRequired()) {
            val i = Intent(mainFragment.activity, UpdateRequiredActivity::class.java)
            mainFragment.startActivity(i.withClearTop())
            mainFragment.activity?.finish()
        }
    }

    /**
     * Pausing silences any lookup sound but leaves the overlay in place.
     */
    override fun onPause() {
        stopPlayer()
    }

    public override fun onStart() {
        // A lookup held in PendingLookupHolder is shown first; if the driver is offline and the
        // offline panel is not yet shown, updateBottomFragment below clears this overlay again.
        val validity = PendingLookupHolder.take()
        if (validity != null) {
            showDriverLookup(validity.params)
        }

        refreshState()
        updateBottomFragment()

        getBaseActivity()?.setDrawerEnabled(true)

        // Stored current-journey state is wiped each time this step starts.
        JourneyStateDAO.clearCurrentJourneyState()
    }

    /**
     * On resume, also after recreation, the overlay fragment is found again and its result callback
     * registered again; if clearing was asked for while it could not be hidden, it is cleared now.
     */
    override fun onResume() {
        driverLookupFragment = mainFragment.findFragmentAt(MainFragment.FragmentPosition.OVERLAY) as? DriverLookupFragment
        driverLookupFragment?.let {
            if (resumeRequested) {
                clearDriverLookup()
            } else {
                mainFragment.registerCallback(it, LOOKUP_REQUEST, overlayListener)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        getBaseActivity()?.setDrawerEnabled(false)
    }

    override fun hasMenu(): Boolean {
        return true
    }

    private fun refreshState() {
        updateSwitch()
    }

    /**
     * The listener is detached while isChecked is set, so syncing to the stored state does not
     * fire checkedListener and send a state update back.
     */
    private fun updateSwitch() {
        switchState?.setOnCheckedChangeListener(null)
        switchState?.isChecked = isDriverOnline
        switchState?.setOnCheckedChangeListener(checkedListener)
    }

    private fun startPlayer() {
        // The sound plays only when the app is not visible.
        if (!ApplicationHelper.isAppVisible()) {
            player = RingerController.createRequestSoundPlayer().apply {
                start()
            }
        }
    }

    private fun stopPlayer() {
        // The field is nulled after release, so a second call does nothing.
        player?.apply {
            stop()
            release()
        }
        player = null
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_main, menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)

        val stateItem = menu.findItem(R.id.menu_state)
        // The switch lives in the state item's action view, so it is only known once the menu is
        // prepared; until then updateSwitch does nothing.
        switchState = MenuItemCompat.getActionView(stateItem).findViewById<SwitchCompat>(R.id.switch_state)
        switchState?.apply {
            refreshState()
            setOnCheckedChangeListener(checkedListener)
        }

        // Terms are shown only when the fragment is added and the flavor flag is true; missing
        // resources count as false.
        val enabled = mainFragment.let { it.isAdded && it.resources?.getBoolean(R.bool.flavor_legal_terms_enabled) ?: false }
        menu.findItem(R.id.menu_terms)?.isVisible = enabled
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_terms -> {
                WebViewActivity.Launcher.start(mainFragment, WebViewActivity.WebPage.TERMS)
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed(fromActionBar: Boolean): Boolean {
        // An open lookup overlay gets the back press first; only without one does the superclass
        // handle it.
        return driverLookupFragment?.onBackPressed(fromActionBar) ?: super.onBackPressed(fromActionBar)
    }

    /**
     * Any overlay result, whatever its request or result code, closes the lookup.
     */
    private val overlayListener = object : BaseFragment.ResultCallback {
        override fun onTargetResult(
            fragment: ContentFragment,
            requestCode: Int,
            resultCode: Int,
            data: Intent?
        ) {
            clearDriverLookup()
        }
    }

    private val checkedListener = CompoundButton.OnCheckedChangeListener { _, checked ->
        setOnline(checked)
    }

    private fun showDriverLookup(parameters: DriverLookUpCreatedPush.Parameters) {
        // No lookup is shown while the location is lost; the request is dropped, not queued.
        if (LocationTracker.locationLost) {
            return
        }

        val currentLookup = driverLookupFragment?.driverLookup

        // A lookup equal to the one already shown is ignored, so a repeated push does not restart
        // the overlay or the sound; otherwise the old overlay, toolbar and any tagged dialog are
        // cleared first.
        if (currentLookup != parameters.driverLookup) {

            clearDriverLookup()
            collapseToolbar()
            dismissDialog()

            currentDriverLookup = LookupValidity(parameters)

            val fragment = DriverLookupFragment()
            driverLookupFragment = fragment
            fragment.setSharedData(parameters)

            // Reset before showing, so a pending clear left from an earlier overlay cannot remove
            // this new one on resume.
            resumeRequested = false
            mainFragment.showFragment(
                MainFragment.FragmentPosition.OVERLAY,
                fragment, LOOKUP_REQUEST, overlayListener
            )

            startPlayer()
        }
    }

    private fun clearDriverLookup() {
        stopPlayer()
        driverLookupFragment?.let {
            // If hideFragment returns false, the reference is kept and resumeRequested set so
            // onResume clears the overlay later; the sound stops either way.
            if (mainFragment.hideFragment(MainFragment.FragmentPosition.OVERLAY)) {
                driverLookupFragment = null
                resumeRequested = false
            } else {
                resumeRequested = true
            }
            currentDriverLookup = null
        }
    }

    private fun dismissDialog() {
        // Only a DialogFragment with this tag is dismissed.
        val fragment = getAppCompatActivity()?.supportFragmentManager?.findFragmentByTag("dialog")
        if (fragment is DialogFragment) {
            fragment.dismiss()
        }
    }

    private fun setOnline(state: Boolean) {
        // A checked switch asks for IDLE, an unchecked one for OFFLINE; the outcome arrives in
        // networkCallback.
        DriverStateController(mainFragment.activity, networkCallback).updateState(
            if (state)
                DriverState.IDLE
            else
                DriverState.OFFLINE)
    }

    private val networkCallback = object : UpdateStateRequest.Delegate() {
        override fun onResult(responseData: UpdateStateRequest.Response?) {
            mainFragment.refreshPresenter()
        }

        // Without internet the splash screen opens; other errors reset the switch to the stored
        // state, undoing the toggle. True is returned in both cases.
        override fun onError(e: NetworkException?): Boolean {
            if (IdGenerator.isNoInternet(e)) {
                SplytApplication.application.openSplashScreen()
            } else {
                updateSwitch()
            }
            return true
        }
    }

    private val isDriverOnline: Boolean
        get() {
            val driver = ApplicationStateDAO.driver
            // A missing driver counts as offline.
            return driver?.isOnline() ?: false
        }

    /**
     * Null parameters are ignored.
     */
    @Subscribe
    fun onDriverLookupCreated(parameters: DriverLookUpCreatedPush.Parameters?) {
        parameters?.let {
            showDriverLookup(it)
        }
    }

    @Subscribe
    fun onDriverLookupUpdated(params: DriverLookupUpdatedPush.Parameters) {
        // Any lookup update closes the overlay, without checking which lookup changed.
        clearDriverLookup()
    }

    @Subscribe
    fun onJourneyCreated(event: JourneyEvent) {
        closeController()
    }

    /**
     * Runs on the main thread because it touches views; a driver update can swap the bottom panel
     * and resyncs the switch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDriverUpdated(event: DriverUpdatedEvent) {
        updateBottomFragment()
        updateSwitch()
    }

    private fun updateBottomFragment() {
        if (isDriverOnline) {
            hideOfflineFragment()
        } else {
            showOfflineFragment()
        }
    }

    private fun showOfflineFragment() {
        // Showing the offline panel also clears any lookup overlay; if the panel is already there,
        // nothing happens.
        if (!isOfflineFragmentShown) {
            clearDriverLookup()
            showBottomFragment(OfflineOverlayFragment(), 0, null)
        }
    }

    private fun hideOfflineFragment() {
        if (isOfflineFragmentShown) {
            hideBottomFragment()

            // On going back online the map recentres on the last known location and redraws.
            mainFragment.moveToLastKnownLocation()
            mainFragment.refreshMap()
        }
    }

    private val isOfflineFragmentShown: Boolean
        get() = mainFragment.findFragmentAt(MainFragment.FragmentPosition.BOTTOM) is OfflineOverlayFragment

    companion object {
        /**
         * Request code that ties the overlay fragment's result to overlayListener.
         */
        private const val LOOKUP_REQUEST = 128
    }
}
