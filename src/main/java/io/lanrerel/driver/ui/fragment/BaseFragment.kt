/*
 * Shared base for the app's fragments, covering four things: passing results from child fragments
 * to callbacks keyed by request code, loading the current driver's journey from the cached copy or
 * a fetcher, sending runtime permission results to overridable granted and denied hooks, and
 * EventBus registration for subclasses that turn it on. A child reports back with deliverResult,
 * which calls its parent's onResult. The parent then finds the callback it stored through
 * registerCallback by the child's target request code. The target request code is written to the
 * saved state and read back in onCreate.
 */
package io.lanrerel.driver.ui.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.SparseArray
import android.view.ViewGroup
import com.zalretro.common.model.Permission
import com.zalretro.common.util.PermissionUtils
import com.zalretro.common.view.fragment.ContentFragment
import io.lanrerel.driver.Logger
import io.lanrerel.driver.controller.fetch2.FetcherProvider
import io.lanrerel.driver.controller.fetch2.JourneyFetcher
import io.lanrerel.driver.model.dao.ApplicationStateDAO
import io.lanrerel.driver.model.dao.JourneyStateDAO
import io.lanrerel.driver.model.model.journey.Journey
import io.lanrerel.driver.model.model.user.Driver
import io.lanrerel.driver.ui.callback.ResultCallback as FragmentCallbackHost
import io.lanrerel.driver.ui.cracker.CrackerHost
import org.greenrobot.eventbus.EventBus

/**
 * Base fragment adding target fragment result callbacks, journey loading,
 * permission result handling and optional EventBus registration.
 */

abstract class BaseFragment : ContentFragment(), FragmentCallbackHost, CrackerHost {

    /**
     * Callbacks keyed by request code. A second put with the same code replaces the first, and
     * onResult removes an entry before calling it, so each registered callback fires at most once.
     */
    private val targetCallbacks: SparseArray<ResultCallback> = SparseArray()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // restore the request code saved in onSaveInstanceState
        if (savedInstanceState != null && savedInstanceState.containsKey("KEY_REQUEST_CODE")) {
            // Reads back the value that onSaveInstanceState stores, so the request code survives
            // recreation of the fragment.
            setTargetFragment(null, savedInstanceState.getInt("KEY_REQUEST_CODE"))
        }
    }

    override fun onStart() {
        super.onStart()

        if (isEventBusEnabled) {
            val eventBus = EventBus.getDefault()
            // EventBus throws if the same subscriber registers twice, and onStart can run again
            // without a matching register having been undone, so the check guards that case.
            if (!eventBus.isRegistered(this)) {
                eventBus.register(this)
            }
        }
    }

    override fun onStop() {
        // Pairs with onStart, so a subclass with isEventBusEnabled true receives events only while
        // started.
        EventBus.getDefault().unregister(this)

        super.onStop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        (rootView.getParent() as? ViewGroup)?.let {
            it.removeView(rootView)
        }
    }

    override fun onResult(fragment: ContentFragment?, resultCode: Int, data: Intent?) {
        if (fragment != null) {
            // The key is the child's target request code, set by registerCallback. Example:
            // registerCallback(child, 7, cb), then child.deliverResult(RESULT_OK, data), leads to
            // cb.onTargetResult(child, 7, RESULT_OK, data).
            val targetCode = fragment.targetRequestCode
            val callback = targetCallbacks.get(targetCode)

            // remove the callback before delivery
            targetCallbacks.remove(targetCode)

            if (callback != null) {
                // A result from a child with no stored callback, or a second result after the
                // entry was removed, is dropped without notice.
                callback.onTargetResult(fragment, targetCode, resultCode, data)
            }
        }
    }

    /**
     * provides a way to configure a target fragment and a callback to receive result when the child
     * produces it.
     */
    fun registerCallback(fragment: ContentFragment, requestCode: Int, callback: ResultCallback?) {
        // Only the request code is stored on the child. Results are routed through parentFragment
        // in deliverResult, not through a target fragment reference.
        fragment.setTargetFragment(null, requestCode)

        if (callback != null) {
            // A null callback still sets the request code but registers nothing, so any result for
            // that code is ignored.
            targetCallbacks.put(requestCode, callback)
        }
    }

    protected fun deliverResult(requestCode: Int, data: Intent?) {
        // The parent must implement the callback host interface. The first argument of
        // deliverResult reaches the parent's onResult as its resultCode.
        val target = parentFragment
        if (target is FragmentCallbackHost) {
            target.onResult(this, requestCode, data)
        } else {
            Logger.logInfo("Unable to callback as target does not implement IFragmentCallbackHost - [%s]", target)
        }
    }

    protected fun loadCurrentJourney(callback: JourneyCallback) {
        loadJourney(false, callback)
    }

    protected fun loadJourney(forceFetch: Boolean, callback: JourneyCallback) {
        // Read once into a local because the driver property goes to ApplicationStateDAO on each
        // access. When no driver is stored, the callback is never invoked.
        val driver = driver

        if (driver != null) {
            val journeyId = driver.getCurrent().journeyId

            val journey = JourneyStateDAO.journey
            if (journeyId == null) {
                // no journey
                callback.onJourneyLoaded(null)

            } else if (journey?.id.equals(journeyId) && !forceFetch) {
                // match to current loaded journey
                callback.onJourneyLoaded(journey)

            } else {
                val fetcher = FetcherProvider.getJourneyFetcher(activity)
                fetcher.fetchJourney(object : JourneyFetcher.JourneyCallback {
                    override fun onResult(success: Boolean, journey: Journey?) {
                        // The fetched journey reaches the callback; a failed fetch produces no
                        // callback here.
                        if (success) {
                            callback.onJourneyLoaded(journey)
                        }
                    }
                }, false)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("KEY_REQUEST_CODE", targetRequestCode)
        super.onSaveInstanceState(outState)
    }

    /**
     * Not cached; every read returns whatever ApplicationStateDAO holds at that moment.
     */
    protected val driver: Driver?
        get() = ApplicationStateDAO.driver

    interface ResultCallback {
        fun onTargetResult(fragment: ContentFragment, requestCode: Int, resultCode: Int, data: Intent?)
    }

    interface JourneyCallback {
        fun onJourneyLoaded(journey: Journey?)
    }

    /**
     * Drops null results, so a block given to loadJourneyThen runs only when a journey exists. The
     * no-journey case and a failed fetch both leave it uncalled.
     */
    protected class JourneyBlockCallback(private val block: (Journey) -> Unit) : JourneyCallback {
        override fun onJourneyLoaded(journey: Journey?) {
            journey?.let { block.invoke(it) }
        }
    }

    fun loadJourneyThen(forceFetch: Boolean, block: (Journey) -> Unit) {
        loadJourney(forceFetch, JourneyBlockCallback(block))
    }

    fun requestPermission(permission: Permission, lambda: () -> Unit) {
        requestPermissionsOrRun(arrayOf(permission.perm), lambda)
    }

    /**
     * The callback runs synchronously only when every permission is already granted. When a
     * request is made, the callback is not kept; the outcome arrives later through
     * onRequestPermissionsResult and the onPermissionGranted or onPermissionDenied hooks.
     */
    private fun requestPermissionsOrRun(permissions: Array<String>, callback: () -> Unit) {
        val ungrantedPermissions = PermissionUtils.filterUngranted(permissions)
        if (ungrantedPermissions.isNotEmpty()) {
            PermissionUtils.requestFragmentPermissions(this, ungrantedPermissions)
        } else {
            callback.invoke()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (!skipPermissionCheck()) {
            // Every Permission value is checked against the result arrays, whatever permissions
            // the request asked for. A subclass may therefore see hooks for several permissions
            // from one result.
            for (permission in Permission.values()) {
                handlePermissionResult(permission, requestCode, permissions, grantResults)
            }
        }
    }

    /**
     * Derivations may override and return true to skip the permission result handling.
     * Default behaviour is to check all.
     */
    protected open fun skipPermissionCheck(): Boolean {
        // default no skip
        return false
    }

    protected fun handlePermissionResult(searchPermission: Permission, requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        val p = searchPermission.perm
        // Three outcomes: granted in the results calls onPermissionGranted, present but not
        // granted calls onPermissionDenied, and absent from the results calls neither.
        if (PermissionUtils.isPermissionGrantedInResults(p, permissions, grantResults)) {
            onPermissionGranted(searchPermission, requestCode)
        } else if (PermissionUtils.isPermissionRequested(p, permissions, grantResults)) {
            // requested but not granted
            onPermissionDenied(searchPermission)
        }
    }

    protected open fun onPermissionGranted(permission: Permission, requestCode: Int) {
        // derivations
    }

    protected open fun onPermissionDenied(permission: Permission) {
        // permission denied. see if we should show a rationale and go from there

        if (!PermissionUtils.shouldShowRationale(this, permission.perm)) {
            // denied forever. this is the user saying "Deny & Never ask again"
            PermissionUtils.openAppSettings(activity)

            when (permission) {
                Permission.PHONE -> {
                }
                Permission.LOCATION -> {

                }
                else -> {
                }
            }
        }
    }

    /**
     * Defaults to false. A subclass overrides it to true to register in onStart; it must be true
     * by the time onStart runs.
     */
    protected open val isEventBusEnabled: Boolean
        get() = false

    companion object {}

    override fun getHostContext(): Context? {
        // Returns null while the fragment is not attached to an activity.
        return activity

    }
}
