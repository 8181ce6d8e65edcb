/*
 * Keeps at most one pushed lookup, wrapped as LookupValidity, for a single later read; a newer
 * store replaces the older one.
 */
package io.lanrerel.driver.app.lookup

import io.lanrerel.driver.controller.network.push.DriverLookUpCreatedPush
import io.lanrerel.driver.model.model.LookupValidity

object PendingLookupHolder {
	private var pending: LookupValidity? = null

	@Synchronized
	fun store(params: DriverLookUpCreatedPush.Parameters) {
		pending = LookupValidity(params)
	}

	@Synchronized
	fun take(): LookupValidity? {
		val result = pending
		// The slot is emptied even when the lookup has stopped being valid, so an expired lookup
		// is discarded rather than kept.
		if (result != null) pending = null
		return result?.takeIf { it.isValid }
	}
}
