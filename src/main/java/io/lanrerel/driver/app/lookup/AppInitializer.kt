/*
 * Listens on the default EventBus for driver lookup pushes. Unless location is lost or
 * MainActivity is already visible, it parks the push in PendingLookupHolder, asks SessionTracker
 * to dismiss the keyguard and brings MainActivity forward in a new task. register() must run
 * before any push is posted.
 */
package io.lanrerel.driver.app.lookup

import com.zalretro.common.util.withNewTask
import io.lanrerel.driver.app.SplytApplication
import io.lanrerel.driver.controller.network.push.DriverLookUpCreatedPush
import io.lanrerel.driver.helpers.SessionTracker
import io.lanrerel.driver.location.LocationTracker
import io.lanrerel.driver.ui.activity.MainActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

object AppInitializer {
	fun register() {
		EventBus.getDefault().register(this)
	}

	@Subscribe
	fun onDriverLookupCreated(event: DriverLookUpCreatedPush.Parameters) {
		// && binds tighter than ||, so a lost location on its own is enough to drop the event.
		if (LocationTracker.locationLost || SplytApplication.application.isAppVisible
			&& SplytApplication.application.currentActivity?.javaClass == MainActivity::class.java) return

		PendingLookupHolder.store(event)
		SessionTracker.dismissKeyguard(SplytApplication.application)
		MainActivity.start(SplytApplication.application, isBring = true) {
			withNewTask()
		}
	}
}
