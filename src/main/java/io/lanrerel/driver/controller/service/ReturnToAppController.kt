/*
 * Shows a small floating button over other apps that reopens MainActivity, and removes it, as
 * driver, visibility and permission state change. Registering and each EventBus handler funnel
 * into refreshOverlay, which rereads current state rather than event payloads. Without draw-over
 * permission a notification is posted instead. The single lazily built view reports attachment
 * through its parent, so repeated show or hide calls are harmless; unregister leaves an attached
 * overlay in place.
 */
package io.lanrerel.driver.controller.service

import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.WindowManager
import com.zalretro.common.util.PermissionUtils
import com.zalretro.common.util.ViewUtil
import io.lanrerel.driver.app.SplytApplication
import io.lanrerel.driver.notification.NotificationHelper
import io.lanrerel.driver.model.ApplicationEnteredBackgroundEvent
import io.lanrerel.driver.model.ApplicationEnteredForegroundEvent
import io.lanrerel.driver.model.DrawOverPermissionResultEvent
import io.lanrerel.driver.model.DriverUpdatedEvent
import io.lanrerel.driver.model.config.PermissionConfig
import io.lanrerel.driver.model.dao.ApplicationStateDAO
import io.lanrerel.driver.model.model.user.Driver
import io.lanrerel.driver.ui.activity.MainActivity
import io.lanrerel.driver.ui.view.ReturnToAppView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

object ReturnToAppController {

    /**
     * Application context, so this singleton holds no activity; permission checks, notifications
     * and the window service all use it.
     */
    private val context: Context = SplytApplication.application

    /**
     * Built on first use without locking, so all access is expected from one thread, as window
     * views require.
     */
    private val overlayView: ReturnToAppView by lazy(LazyThreadSafetyMode.NONE) {
        ReturnToAppView(context).apply {
            // Tapping starts MainActivity; NEW_TASK is required because the start comes from the
            // application context, not an activity.
            delegate = {
                MainActivity.start(this@ReturnToAppController.context) {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }
        }
    }

    fun register() {
        EventBus.getDefault().register(this)
        // Applies the current state at once instead of waiting for the first event.
        refreshOverlay()
    }

    fun unregister() {
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onDriverUpdated(event: DriverUpdatedEvent) {
        refreshOverlay()
    }

    @Subscribe
    fun onApplicationEnteredForeground(event: ApplicationEnteredForegroundEvent) {
        refreshOverlay()
    }

    @Subscribe
    fun onApplicationEnteredBackground(event: ApplicationEnteredBackgroundEvent) {
        refreshOverlay()
    }

    @Subscribe
    fun onDrawOverPermissionActivityResult(event: DrawOverPermissionResultEvent) {
        refreshOverlay()
    }

    // The overlay is shown only while the driver is online, the app is not visible
    // and all required permissions are granted.
    private fun refreshOverlay() {
        // Without draw-over permission the notification prompts for it and nothing else is
        // evaluated.
        if (!PermissionUtils.canDrawOverlays(context)) {
            NotificationHelper.showNotification(context)
            return
        }
        NotificationHelper.cancelNotification(context)
        val appIsVisible = SplytApplication.application.isAppVisible
        val driver: Driver? = ApplicationStateDAO.driver
        // No stored driver counts as offline.
        val driverIsOnline = driver != null && driver.isOnline()
        val permissionsAreGranted = PermissionUtils.areAllPermissionsGranted(PermissionConfig.REQUIRED_PERMISSIONS_TYPE)
        if (driverIsOnline && !appIsVisible && permissionsAreGranted && PermissionUtils.canDrawOverlays(context)) {
            showOverlay()
        } else {
            hideOverlay()
        }
    }

    private fun showOverlay() {
        // Before Android O the phone type is used, which takes touches unlike the system overlay
        // type; from O on, only the application overlay type is accepted.
        val layoutParamsType: Int =
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    WindowManager.LayoutParams.TYPE_PHONE
                } else {
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                }
        val size: Int = ViewUtil.dpToPxInt(50)
        // NOT_FOCUSABLE leaves key input to the app underneath; NOT_TOUCH_MODAL lets touches
        // outside the square reach other windows.
        val params = WindowManager.LayoutParams(
                size,
                size,
                layoutParamsType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT
        )
        params.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        val manager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // WindowManager throws on adding an already attached view, so this check keeps repeated
        // refreshes harmless.
        if (!isOverlayAttached) {
            manager.addView(overlayView, params)
        }
    }

    private fun hideOverlay() {
        // Likewise removeView throws for a view that isn't attached.
        if (isOverlayAttached) {
            val manager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            manager.removeView(overlayView)
        }
    }

    /**
     * Reading this creates the lazy view if needed, even on a hide.
     */
    private val isOverlayAttached: Boolean
        get() = overlayView.parent != null
}
