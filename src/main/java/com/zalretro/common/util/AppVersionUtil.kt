package com.zalretro.common.util

import android.content.pm.PackageManager
import android.util.Log
import com.zalretro.common.CommonContext

object AppVersionUtil {

	/**
	 * Never throws for a missing package; falls back to an empty name and code 0.
	 */
	fun getVersionInfo(): VersionInfo {
		try {
			val pm = CommonContext.instance.packageManager
			val pi = pm.getPackageInfo(CommonContext.instance.packageName, 0)
			if (pi != null) {
				// versionName may be null here; it then falls back to an empty name.
				return VersionInfo(pi.versionName ?: "", pi.versionCode)
			}
		} catch (e: PackageManager.NameNotFoundException) {
			Log.e("AppUtil", "Error building version string", e)
		}

		return VersionInfo("", 0)
	}

	class VersionInfo(val buildVersion: String, val versionCode: Int) {  }

}
