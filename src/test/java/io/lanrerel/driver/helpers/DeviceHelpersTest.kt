/*
 * Covers small device helpers one case at a time: error reporting, a cancelled delayed action,
 * wake-lock release when lock-screen flags are applied again, icon tinting and alarm-volume
 * restore. The cases drive Robolectric's shadows directly and advance the main looper by hand.
 * Native graphics make drawables render real pixels.
 */
package io.lanrerel.driver.helpers

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.os.Looper
import android.support.v4.content.ContextCompat
import com.oga.driver.R
import io.lanrerel.driver.Logger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowPowerManager
import java.time.Duration

/** The app can be created once a run: one case creates it, the others need none or a plain one. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DeviceHelpersTest {

    @Test
    fun anErrorMessageWithAPercentSignAndNoExtraDataIsReported() {
        // There is no assertion, so the case passes only if reporting such a message with null
        // extra data throws nothing.
        Logger.reportError("Battery at 15%", null)
    }

    @Test
    fun aCancelledDelayedActionDoesNotRun() {
        var ran = false
        val action = { ran = true }
        MainThread.postDelayedAction(100, action)
        MainThread.cancelAction(action)
        // The looper moves 200 ms, past the 100 ms delay, so an action still queued would have
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertFalse(ran)
    }

    @Test
    @Config(application = Application::class)
    fun theWakeLockHeldBeforeTheLockScreenFlagsAreAppliedAgainIsReleased() {
        // A plain activity on a plain application, as the method's config sets.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        SessionTracker.applyLockScreenFlags(activity, activity.window)
        SessionTracker.acquire()
        // The lock is read from the shadow right after acquire, so the second flag application
        // acts while it is held, and release must then free that same lock.
        val held = ShadowPowerManager.getLatestWakeLock()
        SessionTracker.applyLockScreenFlags(activity, activity.window)
        SessionTracker.release()
        assertFalse(held.isHeld)
    }

    @Test
    fun aTintedIconLeavesOtherViewsOfItUntintedAndASecondRequestAfterARestoreRestoresTheAlarmVolume() {
        val app = RuntimeEnvironment.getApplication()
        // The icon's centre colour before any tint serves as the baseline.
        val ownColour = centre(ContextCompat.getDrawable(app, R.drawable.vector_navigation)!!)
        IconTinter.selectTintDrawable(R.drawable.vector_navigation, false)
        assertEquals("the main screen's icon after the drawer's tint", ownColour, centre(ContextCompat.getDrawable(app, R.drawable.vector_navigation)!!))

        // Gives every media source an empty info, so the shadow player accepts a data source that
        // has no registered file.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        val audio = app.getSystemService(AudioManager::class.java)
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 2, 0)
        // The alarm volume is set to 2 and a restore runs first, so the loop starts from a
        // restored state.
        RingerController.restoreRingerState()
        // The second round's request follows a restore, which is the case the name points at, and
        // each round must leave the volume at 2.
        repeat(2) {
            RingerController.createRequestSoundPlayer().release()
            RingerController.restoreRingerState()
            assertEquals("the alarm volume", 2, audio.getStreamVolume(AudioManager.STREAM_ALARM))
        }
    }

    /**
     * Renders the drawable at its intrinsic size into an ARGB bitmap and reads the middle pixel,
     * so a 24 by 24 icon is read at (12, 12).
     */
    private fun centre(drawable: Drawable): Int {
        val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        drawable.setBounds(0, 0, bitmap.width, bitmap.height)
        drawable.draw(Canvas(bitmap))
        return bitmap.getPixel(bitmap.width / 2, bitmap.height / 2)
    }
}
