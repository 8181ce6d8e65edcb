/*
 * Gates app launch behind a chain of checks, then routes to the main, login or missing-permissions
 * screen. Each onResume starts the chain: battery optimization exemption, then the required
 * runtime permissions, then the overlay permission, then a reachability poll, then a Play services
 * check, and finally StartupLoader, whose onReady picks the next screen. A parcelled Data object
 * carries two flags through the chain. batteryChecked is set only by createIntent and makes
 * onStart request overlay permission directly; overlayChecked is set after the overlay dialog
 * reports success and keeps onStop from finishing the activity. onStop cancels any pending
 * reachability poll, so a later resume can schedule a fresh one.
 */
package io.lanrerel.driver.ui.activity

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.zalretro.common.util.PermissionUtils
import com.zalretro.common.util.ViewUtil
import com.zalretro.common.view.SpriteAnimationImageView
import com.zalretro.network.exception.NetworkException
import com.zalretro.network.polling.Poller
import com.oga.driver.R
import io.lanrerel.driver.Logger
import io.lanrerel.driver.app.SplytApplication
import io.lanrerel.driver.controller.network.NetworkService
import io.lanrerel.driver.controller.cache.startup.StartupLoader
import io.lanrerel.driver.helpers.ApplicationHelper
import io.lanrerel.driver.helpers.MainThread
import io.lanrerel.driver.helpers.ParcelExtras
import io.lanrerel.driver.helpers.ToastHelper
import io.lanrerel.driver.util.missingPermissions
import io.lanrerel.driver.util.readBoolean
import io.lanrerel.driver.util.showIfNotFinishing
import io.lanrerel.driver.util.writeBoolean
import io.lanrerel.driver.model.DrawOverPermissionResultEvent
import io.lanrerel.driver.model.config.PermissionConfig
import io.lanrerel.driver.model.dao.ApplicationConfigDAO
import io.lanrerel.driver.model.dao.ApplicationStateDAO
import io.lanrerel.driver.ui.activity.login.LoginActivity
import io.lanrerel.driver.ui.dialog.BaseDialogFragment
import io.lanrerel.driver.ui.dialog.DialogFactory
import java.util.concurrent.Future
import org.greenrobot.eventbus.EventBus

/**
 * A launcher activity that performs preliminary checks to ensure the application is able to run as expected
 */
class SplashActivity : BaseActivity() {
    /**
     * Handle to the scheduled reachability poll. Non-null means a check is pending:
     * startConnectivityCheck uses it to avoid scheduling a second one, and onStop cancels and
     * clears it.
     */
    private var connectivityCheck: Future<*>? = null

    /**
     * Null when the lookup finds no view or one that is not a SpriteAnimationImageView, because of
     * the safe cast; every use goes through ?.
     */
    private var loaderView: SpriteAnimationImageView? = null
    /**
     * Launch flags read from the intent in onCreate, or a default Data with both flags false when
     * the intent carries none.
     */
    private var splashData: Data? = null

    /**
     * Receives the StartupLoader result: when ready the next screen is chosen, and on a network
     * error the app-wide no-internet notification is shown and this activity is not finished.
     */
    private val startupCallback: StartupLoader.Callback = object : StartupLoader.Callback() {
        override fun onReady() {

            routeToNextScreen()
        }

        override fun onError(throwable: NetworkException?): Boolean {

            SplytApplication.application.showNoInternetNotification()

            return true
        }
    }

    override fun initViews() {
        super.initViews()

        loaderView = findViewById<View>(R.id.anim_loader) as? SpriteAnimationImageView
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    /**
     * Runs the chain on every resume, so returning from the battery settings or a permission
     * prompt re-enters it; if the battery optimization request cannot be started, the explanatory
     * dialog is shown instead.
     */
    override fun onResume() {
        super.onResume()
        try {
            if (!PermissionUtils.isBatteryOptimizationIgnored()) {
                PermissionUtils.requestIgnoreBatteryOptimizations(this)
            } else {
                requestRequiredPermissions()
            }
        } catch (e: ActivityNotFoundException) {
            Logger.logError(false, "Failed to ignore battery optimization", e)
            showBatteryOptimizationDialog()
        }
    }

    /**
     * Uses the dialog type name as the fragment tag so repeated resumes never stack a second copy;
     * whatever the user answers, the chain continues with permissions. When
     * ApplicationHelper.isBatteryOptimization is already true the dialog is skipped.
     */
    private fun showBatteryOptimizationDialog() {
        if (!ApplicationHelper.isBatteryOptimization) {
            val type = DialogFactory.DialogType.IGNORE_OPTIMIZATION
            val tag = type.toString()

            if (fragmentManager.findFragmentByTag(tag) == null) {
                val dialog = DialogFactory
                        .createBatteryOptimizationDialog(object : BaseDialogFragment.DialogListener {
                            override fun onDialogResult(success: Boolean) {
                                requestRequiredPermissions()
                            }
                        })
                dialog.show(fragmentManager, tag)
            }
        } else {
            requestRequiredPermissions()
        }
    }

    private fun requestRequiredPermissions() {
        // The lambda runs after requestPermissions handles the required permission set and moves
        // on to the overlay step.
        requestPermissions(PermissionConfig.REQUIRED_PERMISSIONS_TYPE) { ensureOverlayPermission() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Companion.requestCode is 8989, the code onStart passes for the overlay request. Clearing
        // batteryChecked stops the next onStart from opening that request again, and the posted
        // event tells subscribers the overlay screen has returned.
        if (requestCode == Companion.requestCode) {
            //Returning from the overlay permission request
            if (this.splashData != null) {
                this.splashData!!.batteryChecked = false
            }

            EventBus.getDefault().post(DrawOverPermissionResultEvent())
        }
    }


    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // An intent built by createIntent gives batteryChecked true; a plain launcher start yields
        // a fresh Data with both flags false.
        this.splashData = getIntentExtraOr { Data() }
    }

    override fun onStart() {
        super.onStart()

        this.loaderView?.startAnimating()

        // Only launches built by createIntent reach this branch, and on devices without runtime
        // permissions no request is made.
        if (this.splashData?.batteryChecked ?: false) {
            if (PermissionUtils.isRuntimePermissionSupported()) {
                PermissionUtils.requestOverlayPermission(this, requestCode)
            }
        }
    }

    /**
     * Without overlay permission the dialog is posted 100 ms later and shown only if the activity
     * is still resumed, with a tag check against duplicates. A positive answer sets overlayChecked
     * so onStop will not finish; a negative one goes to the final check, which opens the
     * missing-permissions screen while overlays are still denied.
     */
    private fun ensureOverlayPermission() {
        if (!PermissionUtils.canDrawOverlays(this)) {
            val dialogType = DialogFactory.DialogType.OVERLAY
            val tag = dialogType.toString()
            if (fragmentManager.findFragmentByTag(tag) == null) {
                MainThread.postDelayedAction(100) {
                    if (isResumed()) {
                        val dialog = DialogFactory
                                .createOverlayPermissionDialog(
                                        object : BaseDialogFragment.DialogListener {
                                            override fun onDialogResult(success: Boolean) {
                                                if (success) {
                                                    if (this@SplashActivity.splashData != null) {
                                                        this@SplashActivity.splashData!!.overlayChecked = true
                                                    }
                                                } else {
                                                    checkPermissionsAndProceed()
                                                }
                                            }
                                        })
                        dialog.show(fragmentManager, tag)
                    }
                }
            }
        } else {
            checkPermissionsAndProceed()
        }

    }

    override fun onStop() {
        super.onStop()

        if (connectivityCheck != null) {
            Logger.logInfo("Cancelling connectivity check...")
            connectivityCheck?.cancel(true)
            connectivityCheck = null
        }

        // Finishes only when Data exists with both flags false, as in a plain launch where the
        // overlay dialog has not reported success.
        if (this.splashData == null ||
                this.splashData != null && !this.splashData!!.overlayChecked) {
            if (this.splashData != null && !this.splashData!!.batteryChecked) {
                finish()
            }
        }
    }

    //Deferred permission check
    private fun checkPermissionsAndProceed() {
        // Both the runtime permission list and the overlay permission must be granted; otherwise
        // the missing-permissions screen replaces this one with clear-top.
        if (PermissionUtils.missingPermissions().isEmpty() && PermissionUtils.canDrawOverlays(this)) {
            startConnectivityCheck()
        } else {
            startActivity(ViewUtil.withClearTop(
                    createIntent(this, MissingPermissionsActivity::class.java, null)))
            finish()
        }
    }

    private fun startConnectivityCheck() {
        // A resume without a stop runs the permission chain again; the check it started stays the
        // only one, so startup loads once.
        if (connectivityCheck != null) return
        // Polls reachability with a 30 000 ms limit. If NetworkService.getInstance() returns null,
        // no poll is scheduled and connectivityCheck stays null. On timeout the no-internet
        // notification is shown unless the activity is finishing.
        connectivityCheck = NetworkService.getInstance()?.scheduleReachability(30 * 1000, object : Poller.PollCallback() {

            override fun onConditionMet() {
                if (checkPlayServices()) {
                    val startupLoader = StartupLoader(this@SplashActivity, startupCallback)
                    startupLoader.start()
                }
            }

            override fun onTimeout() {
                if (!isFinishing) {
                    SplytApplication.application.showNoInternetNotification()
                }
            }
        })
    }

    /**
     * An authenticated active driver opens MainActivity, and no authenticated user opens
     * LoginActivity with clear-top; both finish this activity. An authenticated but inactive
     * driver gets a toast and a logout while this activity stays open. The update-required flag is
     * recorded first from the current config.
     */
    private fun routeToNextScreen() {
        loaderView?.visibility = View.GONE

        val appConfig = ApplicationConfigDAO.applicationConfig
        val state = ApplicationStateDAO.applicationState
        ApplicationHelper.setUpdateRequired(SplytApplication.application.isUpdateRequired(appConfig))
        val sessionAvailable = state.hasAuthenticatedUser()

        var finish = false
        if (sessionAvailable) {
            // A missing driver counts as inactive.
            val isValidUser = state.driver?.isActive() ?: false
            if (isValidUser) {
                MainActivity.start(this)
                finish = true
            } else {
                ToastHelper.showShort(R.string.contact_company)
                //User is not available
                SplytApplication.application.logout()
            }

        } else {
            val intent = ViewUtil.withClearTop(
                    createIntent(this, LoginActivity::class.java, null))
            startActivity(intent)
            finish = true
        }
        if (finish) {
            finish()
        }
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. A user-resolvable error shows Google's
     * resolution dialog with request code -1, and any other error finishes the activity.
     */
    private fun checkPlayServices(): Boolean {
        val api = GoogleApiAvailability.getInstance()
        val result = api.isGooglePlayServicesAvailable(this)

        val isAvailable = result == ConnectionResult.SUCCESS

        if (!isAvailable) {
            if (api.isUserResolvableError(result)) {
                val dialog = api.getErrorDialog(this, result, -1 /*no request code*/)
                dialog.showIfNotFinishing(this)
            } else {
                com.orhanobut.logger.Logger.i("This device is not supported, lacking Play services.")
                finish()
            }
        }

        return isAvailable
    }


    /**
     * Launcher data - used when launching this activity into state required to launch dialogs
     */
    class Data : Parcelable {

        /**
         * Set by createIntent; while true, onStart requests overlay permission and onStop does not
         * finish.
         */
        var batteryChecked: Boolean = false


        /**
         * Set when the overlay dialog reports success; while true onStop does not finish the
         * activity.
         */
        var overlayChecked: Boolean = false


        constructor() {

        }

        /**
         * Reads the flags in the same order writeToParcel writes them; changing one order without
         * the other swaps the two flags.
         */
        constructor(parcel: Parcel) {
            batteryChecked = parcel.readBoolean()
            overlayChecked = parcel.readBoolean()
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {

            dest.writeBoolean(batteryChecked)
            dest.writeBoolean(overlayChecked)

        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Data> = object : Parcelable.Creator<Data> {
                override fun createFromParcel(parcel: Parcel): Data {
                    return Data(parcel)
                }

                override fun newArray(size: Int): Array<Data?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    companion object {
        /**
         * Request code for the overlay permission request, matched in onActivityResult.
         */
        private var overlayRequestCode = 8989

        private val requestCode: Int
            get() = overlayRequestCode

        /**
         * Builds a clear-top intent whose Data has batteryChecked true, so the started splash asks
         * for overlay permission in onStart.
         */
        fun createIntent(context: Context): Intent {
            val data = Data().apply {
                batteryChecked = true
            }

            val intent = ViewUtil.withClearTop(
                    Intent(context, SplashActivity::class.java))
            ParcelExtras.putParcelInIntent(intent, data)
            return intent
        }
    }

}
