/*
 * Controls waking the device for the driver app. applyLockScreenFlags lets a window show over the
 * lock screen and creates two wake locks once. acquire and release toggle the partial lock and an
 * active flag. dismissKeyguard wakes the screen and disables the keyguard only while that flag is
 * set.
 */
package io.lanrerel.driver.helpers

import android.app.KeyguardManager
import android.content.Context
import android.os.PowerManager
import android.os.PowerManager.WakeLock
import android.view.Window
import android.view.WindowManager.LayoutParams

object SessionTracker {
	private var fullWakeLock: WakeLock? = null
	private var partialWakeLock: WakeLock? = null
	private var active = false
	fun applyLockScreenFlags(context: Context, window: Window) {
		val keyguard = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
		if (keyguard.isKeyguardLocked) window.addFlags(LayoutParams.FLAG_SHOW_WHEN_LOCKED
			or LayoutParams.FLAG_TURN_SCREEN_ON
			or LayoutParams.FLAG_DISMISS_KEYGUARD
			or LayoutParams.FLAG_KEEP_SCREEN_ON)
		// The wake locks are created once, so a lock that acquire() holds is never replaced.
		if (partialWakeLock == null) createWakeLocks(context)
	}

	fun release() {
		active = false
		// Each lock is checked with isHeld before it is released, so calling release twice, or
		// before acquire, does nothing.
		if (fullWakeLock?.isHeld == true) fullWakeLock?.release()
		if (partialWakeLock?.isHeld == true) partialWakeLock?.release()
	}

	fun acquire() {
		// Until applyLockScreenFlags has created the locks, this only sets the flag.
		partialWakeLock?.acquire()
		active = true
	}

	private fun createWakeLocks(context: Context) {
		val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
		fullWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
			or PowerManager.ACQUIRE_CAUSES_WAKEUP, "SPLYT_FULL")
		partialWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SPLYT_PARTIAL")
	}

	fun dismissKeyguard(context: Context) {
		// Returns unless acquire has run since the last release.
		if (!active) return

		val keyguard = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
		if (keyguard.isKeyguardLocked) {
			fullWakeLock?.acquire()
			keyguard.newKeyguardLock("SPLYT").disableKeyguard()
		}
	}
}
