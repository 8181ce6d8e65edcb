/*
 * Base for the app's activities. It pairs SessionTracker.acquire and release with each resume and
 * pause, and it shows at most one network error dialog at a time. It also tints the status bar
 * from the colour resource a subclass returns, and serves as its own CrackerHost context. Typed
 * Parcelable extras are read from its intent through ParcelExtras. Subclasses change the status
 * bar by overriding getStatusBarColor; the default of zero leaves the window colour as the theme
 * sets it.
 */
package io.lanrerel.driver.ui.activity

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Parcelable
import android.support.annotation.ColorRes
import android.support.v7.app.AlertDialog
import com.zalretro.common.util.ViewUtil
import com.zalretro.network.exception.NetworkException
import com.oga.driver.R
import io.lanrerel.driver.helpers.ParcelExtras
import io.lanrerel.driver.helpers.SessionTracker
import io.lanrerel.driver.ui.cracker.CrackerHost

abstract class BaseActivity : com.zalretro.common.view.base.BaseActivity(), CrackerHost {
    companion object ActivityIntents {
        @JvmStatic
        protected fun createIntent(context: Context, activityClass: Class<*>): Intent {
            return Intent(context, activityClass).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            }
        }
    }

    /**
     * Never assigned here, so it stays zero, which updateToolbar treats as no colour chosen.
     */
    private var statusBarColor: Int = 0
    private var errorDialog: Dialog? = null

    @ColorRes
    protected open fun getStatusBarColor(): Int { return statusBarColor }

    override fun onResume() {
        super.onResume()

        // Every resume acquires and every pause releases, so each acquire has a matching release
        // in onPause.
        SessionTracker.acquire()
    }

    override fun onPause() {
        super.onPause()

        SessionTracker.release()
    }

    @Synchronized
    fun showNetworkError(ex: NetworkException) {
        // While a dialog is held, later errors are dropped, so only the first message shows until
        // that dialog is dismissed.
        if (errorDialog == null) {
            val builder = AlertDialog.Builder(this, R.style.AlertDialogCustomTheme)
            builder.setMessage(ex.message)
            val alertDialog = builder.create()
            alertDialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
                override fun onDismiss(dialog: DialogInterface) {
                    synchronized(this) {
                        // Clears the field only when the dismissed dialog is the one still stored,
                        // so a stale dialog cannot wipe a newer one.
                        if (this@BaseActivity.errorDialog === dialog) {
                            this@BaseActivity.errorDialog = null
                        }
                    }
                }
            })

            // When finishing, the dialog is neither stored nor shown, leaving errorDialog null so
            // a later call builds a new one.
            if (!isFinishing) {
                errorDialog = alertDialog
                alertDialog.show()
            }
        }
    }

    // A null intent is replaced by an empty one
    override fun startActivityForResult(intent: Intent?, requestCode: Int) {
        super.startActivityForResult(intent ?: Intent(), requestCode)
    }

    fun <T : Parcelable> getIntentExtraOr(defaultObject: () -> T): T {

        // Passes the extras, or null when there is no intent, together with the factory for the
        // default object.
        return ParcelExtras.getParcelOrDefault<T>(intent?.extras, defaultObject)
    }

    override fun getContext(): Context { return this }

    override fun updateToolbar() {
        super.updateToolbar()

        // Window.statusBarColor exists only from Lollipop, so older devices keep their theme
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val statusColor = getStatusBarColor()

            // Zero means no colour resource; for example, a login screen below Android M returns 0
            // and the bar is left unchanged.
            if (statusColor != 0) {
                window.statusBarColor = ViewUtil.getColor(statusColor)
            }
        }
    }
}
