/*
 * Launches outside activities from the app: opening URLs and the store page through ACTION_VIEW,
 * dialing numbers through ACTION_DIAL, and hiding the soft keyboard.
 */
package io.lanrerel.driver.helpers

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.inputmethod.InputMethodManager
import com.zalretro.common.util.PermissionUtils
import io.lanrerel.driver.model.config.ProfilePhotoSizes
import io.lanrerel.driver.model.model.Permission

object ActivityNavigator {
	fun openStore(context: Context?) {
		openUrl(context, String.format(ProfilePhotoSizes.PLAY_STORE_APP_URL_FORMAT, "com.oga.driver"))
	}

	fun openUrl(context: Context?, url: String) {
		context?.startActivity(viewIntent(url))
	}

	fun viewIntent(url: String): Intent {
		val uri = Uri.parse(url)
		return Intent(Intent.ACTION_VIEW, uri)
	}

	fun hideKeyboard(activity: Activity?) {
		// A null activity, or a service that is not an InputMethodManager, ends the call without
		// doing anything.
		val inputManager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
		inputManager.hideSoftInputFromWindow(activity?.currentFocus?.windowToken, 0)
	}

	/**
	 * Returns true only when the package manager finds a matching activity and the intent was
	 * started; otherwise nothing is launched.
	 */
	fun startIfResolvable(context: Context, intent: Intent): Boolean {
		if (intent.resolveActivity(context.packageManager) != null) {
			context.startActivity(intent)
			return true
		}
		return false
	}

	fun dialNumber(fragment: Fragment?, number: String) {
		val activity = fragment?.activity ?: return
		// Without the phone permission nothing happens; ACTION_DIAL opens the dialer with the
		// number filled in and does not place the call.
		if (PermissionUtils.hasPermission(Permission.PHONE.type)) {
			startIfResolvable(activity, Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel:$number")))
		}
	}

	fun dialNumber(context: Context?, number: String) {
		// Works like the fragment variant but takes the context directly and returns early on a
		// null one.
		if (context == null || !PermissionUtils.hasPermission(Permission.PHONE.type)) return

		startIfResolvable(context, Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel:$number")))
	}
}
