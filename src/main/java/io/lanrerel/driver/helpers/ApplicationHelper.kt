/*
 * Stores the driver app's settings in the default SharedPreferences. Typed read and write helpers
 * back a set of properties, each bound to one key, along with aliases named for the screens. Every
 * write goes through apply(), so it reaches memory at once and disk later. A location uses two
 * float keys, <key>_LAT and <key>_LNG, and only reads back when both are present. reset() and
 * resetLocations() clear different sets of keys.
 */
package io.lanrerel.driver.helpers

import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.google.android.gms.maps.model.LatLng
import io.lanrerel.driver.app.SplytApplication
import io.lanrerel.driver.model.config.LocationPriority

object ApplicationHelper {
	/**
	 * This is opened when the object is first used, so SplytApplication.application must already
	 * be set by then.
	 */
	private val prefs = PreferenceManager.getDefaultSharedPreferences(SplytApplication.application)

	private fun readString(key: String, defaultValue: String?): String? {
		return prefs.getString(key, defaultValue)
	}

	private fun readInt(key: String, defaultValue: Int): Int {
		return prefs.getInt(key, defaultValue)
	}

	private fun readBoolean(key: String, defaultValue: Boolean = false): Boolean {
		return prefs.getBoolean(key, defaultValue)
	}

	private fun readLong(key: String, defaultValue: Long): Long {
		return prefs.getLong(key, defaultValue)
	}

	private fun readFloat(key: String, defaultValue: Float): Float {
		return prefs.getFloat(key, defaultValue)
	}

	private fun readLatLng(key: String): LatLng? {
		// NaN marks an absent value: if either half is missing, the whole location reads back as
		// null.
		val latitude = readFloat("${key}_LAT", Float.NaN)
		val longitude = readFloat("${key}_LNG", Float.NaN)
		return if (!latitude.isNaN() && !longitude.isNaN())
			LatLng(latitude.toDouble(), longitude.toDouble())
		else
			null
	}

	private fun writeString(key: String, value: String?) {
		prefs.edit().putString(key, value).apply()
	}

	private fun writeBoolean(key: String, value: Boolean) {
		prefs.edit().putBoolean(key, value).apply()
	}

	private fun writeInt(key: String, value: Int) {
		prefs.edit().putInt(key, value).apply()
	}

	private fun writeLong(key: String, value: Long) {
		prefs.edit().putLong(key, value).apply()
	}

	private fun writeFloat(key: String, value: Float) {
		prefs.edit().putFloat(key, value).apply()
	}

	private fun writeLatLng(key: String, latLng: LatLng?) {
		if (latLng == null) {
			// Writing null removes both keys instead of storing NaN, which still reads back as
			// null.
			remove("${key}_LAT")
			remove("${key}_LNG")
		} else {
			// Coordinates are narrowed to Float, so the stored value is less precise than the
			// Double it came from.
			writeFloat("${key}_LAT", latLng.latitude.toFloat())
			writeFloat("${key}_LNG", latLng.longitude.toFloat())
		}
	}

	private fun remove(key: String) {
		prefs.edit().remove(key).apply()
	}

	private const val KEY_MANUAL_LOCATION = "KEY_MANUAL_LOCATION"
	var manualLocation: LatLng?
		get() = readLatLng(KEY_MANUAL_LOCATION)
		set(value) = writeLatLng(KEY_MANUAL_LOCATION, value)

	private const val KEY_DEBUG_WSAPI_URL = "KEY_DEBUG_WSAPI_URL"
	var debugWsapiUrl: String?
		get() = readString(KEY_DEBUG_WSAPI_URL, null)
		set(value) = writeString(KEY_DEBUG_WSAPI_URL, value)

	private const val KEY_INCOMING_TIMEOUT = "KEY_INCOMING_TIMEOUT"
	/**
	 * The timeout of the last pushed lookup, in seconds; a lookup loaded later gets the same one.
	 */
	var incomingTimeout: Long
		get() = readLong(KEY_INCOMING_TIMEOUT, 15L)
		set(value) = writeLong(KEY_INCOMING_TIMEOUT, value)

	private const val KEY_LAST_LOCATION = "KEY_LAST_LOCATION"
	var lastLocation: LatLng?
		get() = readLatLng(KEY_LAST_LOCATION)
		set(value) = writeLatLng(KEY_LAST_LOCATION, value)

	private const val KEY_SECRET_COUNT = "KEY_SECRET_COUNT"
	val secretCount: Int
		get() = readInt(KEY_SECRET_COUNT, 10)

	private const val KEY_SECRET_UNLOCKED = "KEY_SECRET_UNLOCKED"
	fun isSecretUnlocked(): Boolean = readBoolean(KEY_SECRET_UNLOCKED, false)

	fun setSecretUnlocked(value: Boolean) = writeBoolean(KEY_SECRET_UNLOCKED, value)

	fun isSecretCountExhausted(): Boolean {
		// Zero or any negative count counts as exhausted, so further decrements leave it
		// exhausted.
		return secretCount <= 0
	}

	fun resetLocations() {
		// Removing the key makes incomingTimeout read as its default of 15 again.
		remove(KEY_INCOMING_TIMEOUT)
		lastLocation = null
		manualLocation = null
	}

	private const val KEY_IS_LOW_VOLUME = "KEY_IS_LOW_VOLUME"
	var isLowVolume: Boolean
		get() = readBoolean(KEY_IS_LOW_VOLUME)
		set(value) = writeBoolean(KEY_IS_LOW_VOLUME, value)

	private const val KEY_MUTE_VOLUME = "KEY_MUTE_VOLUME"
	var isMuteVolume: Boolean
		get() = readBoolean(KEY_MUTE_VOLUME)
		set(value) = writeBoolean(KEY_MUTE_VOLUME, value)

	private const val KEY_IS_FORCE_UPDATE_REQUIRED = "KEY_IS_FORCE_UPDATE_REQUIRED"
	var isForceUpdateRequired: Boolean
		get() = readBoolean(KEY_IS_FORCE_UPDATE_REQUIRED, false)
		set(value) = writeBoolean(KEY_IS_FORCE_UPDATE_REQUIRED, value)

	private const val KEY_BATTERY_OPTIMIZATION = "KEY_BATTERY_OPTIMIZATION"
	var isBatteryOptimization: Boolean
		get() = readBoolean(KEY_BATTERY_OPTIMIZATION, false)
		set(value) = writeBoolean(KEY_BATTERY_OPTIMIZATION, value)

	fun decrementSecretCount() {
		// Each call lowers the stored count by one, and it keeps going below zero.
		writeInt(KEY_SECRET_COUNT, secretCount - 1)
	}

	/**
	 * Locations, timeout, force-update and battery flags and the server URL are left untouched
	 * here, so a URL stored before logout is still read afterwards.
	 */
	fun reset() {
		// Writes the same starting value of 10 that the secretCount getter uses as its default.
		writeInt(KEY_SECRET_COUNT, 10)
		isLowVolume = false
		isMuteVolume = false
		setSecretUnlocked(false)
	}

	// Names used by the screens for the values above.
	fun getSavedUrl(): String? = debugWsapiUrl

	fun resetSettings() = reset()

	fun isLowVolumeEnabled(): Boolean = isLowVolume

	fun setLowVolumeEnabled(enabled: Boolean) {
		isLowVolume = enabled
	}

	fun isMuteEnabled(): Boolean = isMuteVolume

	fun setMuteEnabled(enabled: Boolean) {
		isMuteVolume = enabled
	}

	/**
	 * True once the secret count has reached zero or less; the unlocked flag plays no part in it.
	 */
	fun isSecretEnabled(): Boolean = isSecretCountExhausted()

	fun isUpdateRequired(): Boolean = isForceUpdateRequired

	fun setUpdateRequired(required: Boolean) {
		isForceUpdateRequired = required
	}

	fun isAppVisible(): Boolean = SplytApplication.application.isAppVisible

	fun getDefaultLatLng(): LatLng = LocationPriority.defaultLatLng
}
