/*
 * Map screen that swaps a JourneyController presenter to match the driver's state. refreshState
 * loads the current journey and asks JourneyStatusResolver for a DriverState. applyState then
 * tears down the old presenter and builds the new one. The new presenter's view contract is shown
 * in the bottom container; when it has none, the presenter starts once the map is ready. Two
 * FragmentStacks over the child fragment manager own the bottom and overlay containers. Lifecycle,
 * menu, back and activity-result events go to whichever presenter is current, and the map's
 * padding follows the bottom fragment's height before the presenter starts.
 */
package io.lanrerel.driver.ui.fragment

import android.app.Fragment
import android.app.FragmentManager
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.zalretro.common.util.PermissionUtils
import com.zalretro.common.util.TransitionUtil
import com.zalretro.common.util.ViewUtils
import com.zalretro.common.util.shared.fragments.FragmentStack
import com.zalretro.common.view.SplytToolbar
import com.zalretro.common.view.fragment.ContentFragment
import com.zalretro.common.view.fragment.FragmentAnimation
import com.oga.driver.R
import io.lanrerel.driver.app.SplytApplication
import io.lanrerel.driver.controller.journey2.ChargeController
import io.lanrerel.driver.controller.journey2.HomeController
import io.lanrerel.driver.controller.journey2.InJourneyController
import io.lanrerel.driver.controller.journey2.JourneyController
import io.lanrerel.driver.controller.journey2.SignOutController
import io.lanrerel.driver.controller.journey2.SummaryController
import io.lanrerel.driver.controller.journey2.VotesController
import io.lanrerel.driver.helpers.JourneyStatusResolver
import io.lanrerel.driver.location.LocationTracker
import io.lanrerel.driver.model.config.LocationSettings
import io.lanrerel.driver.model.dao.ApplicationStateDAO
import io.lanrerel.driver.model.model.journey.Journey
import io.lanrerel.driver.model.model.user.Driver
import io.lanrerel.driver.model.model.user.DriverState
import io.lanrerel.driver.ui.activity.DriverFakeGPSActivity
import io.lanrerel.driver.ui.fragment.map.BaseMapFragment
import io.lanrerel.driver.ui.view.SplytButton
import io.lanrerel.driver.ui.view.SplytCustomMapView

class MainFragment : BaseMapFragment() {
    /**
     * Last state applied; a refresh that resolves to this same state leaves the presenter
     * untouched.
     */
    private var currentState: DriverState? = null

    /**
     * Replaced on each state change and null until the first applyState completes, so every
     * forwarding call below checks for null first.
     */
    var presenter: JourneyController? = null
        private set

    /**
     * Hands both fragment stacks this fragment's child fragment manager, so pushed fragments live
     * in this fragment's own containers; a push needs no extra handling.
     */
    private val fragmentManagerProvider: FragmentStack.Host = object : FragmentStack.Host {
        override fun getFragmentManager(handler: FragmentStack): FragmentManager? {
            return childFragmentManager
        }

        override fun onFragmentPushed(handler: FragmentStack, fragment: ContentFragment, animated: Boolean) {

        }
    }

    private lateinit var bottomFragmentOverlayHandler: FragmentStack
    private lateinit var overlayFragmentOverlayHandler: FragmentStack
    private val layoutListener: FragmentLayoutListener = FragmentLayoutListener(this)

    override fun getLayoutResId(): Int {
        return R.layout.fragment_main
    }

    override fun getTitle(): String {
        return presenter?.getTitle() ?: ""
    }

    override fun isMyLocationEnabled(): Boolean {
        // Manual location turns the my-location layer off outright; otherwise the presenter
        // decides, and before any presenter exists the base class does.
        return if (LocationSettings.isManualLocationEnabled()) false else if (presenter != null) presenter!!.isMapEnabled() else super.isMyLocationEnabled()
    }

    override fun getCurrentLatLng(): LatLng? {
        // With manual location on, the stored driver's position takes precedence; if no driver is
        // stored, this falls back to the base location.
        if (LocationSettings.isManualLocationEnabled()) {
            val driver = ApplicationStateDAO.driver
            if (driver != null) {
                return driver.getLatLng()
            }
        }
        return super.getCurrentLatLng()
    }

    override fun onStart() {
        super.onStart()
        presenter?.start()
        // Each start re-resolves the driver state, so coming back to the screen can switch to a
        // different presenter.
        runWhenReady { refreshState() }
    }

    override fun onResume() {
        super.onResume()
        // Without overlay permission the app goes back to the splash screen instead of resuming
        // the presenter.
        if (PermissionUtils.canDrawOverlays(activity)) {
            if (presenter != null) {
                presenter!!.resume()
            }
        } else {
            SplytApplication.application.openSplashScreen()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)
        // Both stacks must exist before applyState runs, because hideFragment and showFragment
        // read these lateinit fields and would throw if they were unset.
        bottomFragmentOverlayHandler = ContainerFragmentStack(R.id.main_bottom_container, fragmentManagerProvider)
        bottomFragmentOverlayHandler.setOptions(createHandlerConfig())
        overlayFragmentOverlayHandler = ContainerFragmentStack(R.id.main_overlay_container, fragmentManagerProvider)
        overlayFragmentOverlayHandler.setOptions(createHandlerConfig())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (baseActivity != null) {
            baseActivity!!.setupToolbar(view.findViewById<SplytToolbar>(R.id.view_toolbar).toolbar)
        }

        view.findViewById<ImageView>(R.id.gps_aligner).setOnClickListener {
            presenter?.toggleFollowing()
        }
        view.findViewById<SplytButton>(R.id.button_cancel).setOnClickListener {
            // The step asks for confirmation; on OK it cancels the journey (see InJourneyController).
            presenter?.showLocationPermissionDialog()
        }

    }

    override fun onPause() {
        if (presenter != null) {
            presenter!!.pause()
        }
        super.onPause()
    }

    override fun onStop() {
        presenter?.stop()
        super.onStop()
    }

    /**
     * The presenter is destroyed after the base onDestroy, whereas pause and stop reach the
     * presenter before their base calls.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter?.destroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        presenter?.onActivityResult(requestCode, resultCode, intent)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        presenter?.onCreateOptionsMenu(menu, inflater)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // Menu preparation reaches the presenter only while the fragment is attached and resumed.
        if (activity != null && isResumed) {
            if (presenter != null) {
                presenter!!.onPrepareOptionsMenu(menu)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The presenter gets the first chance at a menu item; the base handler runs only when
        // there is no presenter or it returns false.
        val presenterConsumed = presenter?.onOptionsItemSelected(item) ?: false
        return presenterConsumed || super.onOptionsItemSelected(item)
    }

    override fun onBackPressed(fromBackPress: Boolean): Boolean {
        // The base handler runs only when the presenter expression yields null, as with no
        // presenter; a false answer from the presenter is returned as is.
        return presenter?.onBackPressed(fromBackPress) ?: super.onBackPressed(fromBackPress)
    }

    fun refreshState() {
        refreshState(JourneyStatusResolver.driver)
    }

    /**
     * The state is resolved inside the journey-loaded callback, from this driver plus the loaded
     * journey, which may be null.
     */
    fun refreshState(driver: Driver) {
        loadCurrentJourney(object : BaseFragment.JourneyCallback {
            override fun onJourneyLoaded(currentJourney: Journey?) {
                val newState = JourneyStatusResolver.resolveStatus(driver, currentJourney)
                applyState(newState)
            }
        })
    }

    /**
     * Synchronized on this fragment, so concurrent callers cannot interleave the teardown and
     * replacement of the presenter.
     */
    @Synchronized
    private fun applyState(newState: DriverState) {
        // While location is lost, the fake GPS activity starts and currentState is left alone, so
        // a later refresh still sees the state as new and applies it.
        if (LocationTracker.locationLost) {
            DriverFakeGPSActivity.start(baseActivity)
        } else {
            if (currentState != newState) {


                // When the view isn't created yet, applying is deferred and this call returns; the
                // deferred call checks currentState again, which is still the old value.
                if (waitForViewThenApply(newState) || waitForLayoutThenApply(newState)) {
                    return
                }

                // The outgoing presenter is stopped and destroyed before the new one is created
                // and registered.
                presenter?.let {
                    it.stop()
                    it.destroy()
                    presenter = null
                }

                currentState = newState
                presenter = createPresenter(newState)
                presenter!!.register()

                // Clears whatever the previous presenter placed in the bottom container before the
                // new view contract is pushed.
                hideFragment(FragmentPosition.BOTTOM)

                val fragment = presenter!!.getViewContract()

                if (fragment != null) {

                    // If the fragment isn't null we can apply the top and
                    // bottom padding required for interaction
                    fragment.setLayoutListener(layoutListener)
                    showFragment(FragmentPosition.BOTTOM, fragment, 0, null)
                } else {
                    // With no fragment to measure, the map gets zero padding, and the presenter
                    // starts only when the map is ready.
                    mapView?.getMapAsync(CameraOffsetCallback(0, 0, presenter!!))
                    presenter!!.start()
                }

                // The title and menu come from the presenter, so both are rebuilt after every
                // swap.
                fragmentManager.invalidateOptionsMenu()
                refreshToolbar()
            }
        }
    }


    /**
     * Returns true only when it has queued a later applyState, which tells the caller to stop.
     */
    private fun waitForViewThenApply(newState: DriverState): Boolean {
        // Defers applying the state until the view has been created
        return if (!isViewCreated()) {
            runWhenReady { applyState(newState) }
            true
        } else {
            false
        }
    }

    /**
     * When the root view has no width yet, another applyState is queued to run after layout.
     */
    private fun waitForLayoutThenApply(newState: DriverState): Boolean {
        // Layout might not be ready yet & width = 0
        if (rootView.width == 0) {
            ViewUtils.runOnLayout(rootView) { applyState(newState) }
            return false
        }
        return false
    }

    /**
     * Maps each DriverState to its controller; any state not listed falls back to HomeController,
     * the same as IDLE.
     */
    private fun createPresenter(newState: DriverState): JourneyController {
        return when (newState) {
            DriverState.IDLE -> HomeController(this)
            DriverState.IN_JOURNEY -> InJourneyController(this)
            DriverState.CHARGE -> ChargeController(this)
            DriverState.SUMMARY -> SummaryController(this)
            DriverState.FINISH_JOURNEY -> SignOutController(this)
            DriverState.VOTING -> VotesController(this)
            else -> HomeController(this)
        }
    }

    /**
     * Pops the chosen stack only while the fragment is created, attached, added and not closing;
     * the result says whether the pop was attempted.
     */
    fun hideFragment(position: FragmentPosition): Boolean {
        var result = false
        if (isViewCreated() && !isDetached && isAdded && !isClosing()) {
            getFragmentOverlayHandler(position).pop()
            result = true
        }
        return result
    }

    /**
     * Null or closing fragments are ignored. Otherwise the result callback is registered under
     * callbackRequestCode before the push; applyState, for example, passes 0 and null.
     */
    fun showFragment(position: FragmentPosition,
                     fragment: ContentFragment?,
                     callbackRequestCode: Int,
                     resultCallback: BaseFragment.ResultCallback?) {

        if (fragment == null || fragment.isClosing()) {
            return
        }
        registerCallback(fragment, callbackRequestCode, resultCallback)
        getFragmentOverlayHandler(position).push(fragment)
    }


    /**
     * Every position other than OVERLAY, TOP included, resolves to the bottom container.
     */
    fun findFragmentAt(position: FragmentPosition): Fragment? {
        val id = if (position == FragmentPosition.OVERLAY) R.id.main_overlay_container else R.id.main_bottom_container
        return childFragmentManager.findFragmentById(id)

    }

    private fun createHandlerConfig(): FragmentAnimation {
        val config = FragmentAnimation()
        config.setAnimated(false)
        return config
    }

    /**
     * TOP has no stack of its own and shares the bottom one.
     */
    private fun getFragmentOverlayHandler(position: FragmentPosition): FragmentStack {
        return if (position == FragmentPosition.OVERLAY) overlayFragmentOverlayHandler else bottomFragmentOverlayHandler
    }

    enum class FragmentPosition {
        TOP, BOTTOM, OVERLAY
    }

    /**
     * Used when the presenter has no fragment: pads the map by top and bottom, both 0 from
     * applyState, and only then starts the presenter.
     */
    private class CameraOffsetCallback(private val top: Int, private val bottom: Int, val presenter: JourneyController) : OnMapReadyCallback {
        override fun onMapReady(googleMap: GoogleMap) {
            googleMap.setPadding(0, top, 0, bottom)
            presenter.start()
        }
    }

    private class FragmentLayoutListener(private val mainFragment: MainFragment) : ContentFragment.LayoutListener {
        override fun onFragmentLayout(fragment: ContentFragment) {
            // The fragment's full height is used as both top and bottom padding; a bottom fragment
            // 300 pixels high gives the map 300 at the top and 300 at the bottom.
            val offset = fragment.rootView.height
            val mapView: SplytCustomMapView? = mainFragment.mapView
            mapView?.getMapAsync(MapOffsetCallback(offset, offset, this))
        }

        private class MapOffsetCallback(private val top: Int, private val bottom: Int, private val layoutListener: FragmentLayoutListener) : OnMapReadyCallback {
            override fun onMapReady(googleMap: GoogleMap) {
                googleMap.setPadding(0, top, 0, bottom)
                // The presenter is read when the map is ready, not when layout fired, so whichever
                // presenter is current then is started; nothing starts if it has been cleared.
                val presenter: JourneyController? = layoutListener.mainFragment.presenter
                if (presenter != null) {
                    presenter.start()
                }
            }
        }
    }
}
