/*
 * Shows toasts with the application context and cancels the previous toast first, while it can
 * still be reached, so a new message replaces the old one.
 */
package io.lanrerel.driver.helpers

import android.support.annotation.StringRes
import android.widget.Toast
import com.oga.driver.R
import io.lanrerel.driver.app.SplytApplication
import java.lang.ref.WeakReference

object ToastHelper {
	/**
	 * The toast is held weakly so it can be collected; once it has been, the next call has nothing
	 * to cancel.
	 */
	private var lastToast: WeakReference<Toast>? = null
	fun showShort(@StringRes text: Int) {
		showResource(text, Toast.LENGTH_SHORT)
	}

	fun showShort(text: String) {
		showToast(text, Toast.LENGTH_SHORT)
	}

	fun showLong(@StringRes text: Int) {
		showResource(text, Toast.LENGTH_LONG)
	}

	fun showResource(@StringRes text: Int, duration: Int) {
		showToast(SplytApplication.application.getString(text), duration)
	}

	fun showToast(text: String, duration: Int) {
		lastToast?.get()?.cancel()
		Toast.makeText(SplytApplication.application, text, duration).also {
			lastToast = WeakReference(it)
		}.show()
	}

	fun showNotAvailable() {
		showShort(R.string.generic_not_available)
	}

	fun showRequestError() {
		showShort(R.string.dialog_generic_request_error)
	}
}
