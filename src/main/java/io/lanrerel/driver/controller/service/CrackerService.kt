/*
 * Adds each requested cracker as its own full-width, non-touchable overlay window at the top of
 * the screen, and removes it after the cracker's duration. Each onStartCommand shows at most one
 * banner, and banners holds every window still attached. removeBanner stops the service once that
 * list is empty, and onDestroy takes down whatever windows are left.
 */
package io.lanrerel.driver.controller.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.zalretro.common.util.PermissionUtils
import io.lanrerel.driver.ui.cracker.Cracker

/**
 * Shows the Cracker passed as the serialized extra Cracker.tag as a banner across the top of the
 * screen, in an overlay window, for the cracker's duration. Stops once no banner is left.
 */
class CrackerService : Service() {

    /**
     * Runs the timed removals on the main looper, the same thread that added the windows.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val banners = ArrayList<View>()
    private val windowManager: WindowManager
        get() = getSystemService(Context.WINDOW_SERVICE) as WindowManager

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val cracker = intent?.getSerializableExtra(Cracker.tag) as? Cracker
        // Without overlay permission no window can be added, so the cracker is dropped.
        if (cracker != null && PermissionUtils.canDrawOverlays(this)) {
            showBanner(cracker)
        }
        // Covers a start with no usable cracker while nothing is showing, so the service does not
        // linger.
        if (banners.isEmpty()) {
            stopSelf()
        }
        // Not sticky: if the process is killed, the system does not recreate the service to replay
        // a banner.
        return START_NOT_STICKY
    }

    private fun showBanner(cracker: Cracker) {
        val banner = LayoutInflater.from(this).inflate(cracker.layoutRes, null)
        banner.setBackgroundColor(cracker.color)
        banner.findViewById<TextView>(android.R.id.text1)?.text = cracker.text
        // Before Android O the system overlay type is used; from O on, apps must use
        // TYPE_APPLICATION_OVERLAY.
        val type = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY
        } else {
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        }
        val params = WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT
        )
        params.gravity = Gravity.TOP
        params.windowAnimations = cracker.style
        windowManager.addView(banner, params)
        banners.add(banner)
        // Each banner gets its own timer, so crackers started close together disappear one by one.
        handler.postDelayed({ removeBanner(banner) }, cracker.duration)
    }

    private fun removeBanner(banner: View) {
        // Only a banner still in the list is taken off the window manager, so no view is removed
        // twice.
        if (banners.remove(banner)) {
            windowManager.removeView(banner)
        }
        if (banners.isEmpty()) {
            stopSelf()
        }
    }

    override fun onDestroy() {
        // Drops pending removals first, so none of them runs after the service is gone.
        handler.removeCallbacksAndMessages(null)
        banners.forEach { windowManager.removeView(it) }
        banners.clear()
        super.onDestroy()
    }
}
