package io.lanrerel.driver.helpers

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import com.zalretro.common.util.ResourceUtils
import com.oga.driver.R
import io.lanrerel.driver.app.SplytApplication

/**
 * The first access captures the ringer mode and alarm volume unconditionally, so a later restore
 * has a baseline even if the ringer was already normal.
 */
object RingerController {

    private val audioManager: AudioManager = SplytApplication.application.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private var savedRingerMode = AudioManager.RINGER_MODE_NORMAL
    private var savedVolume = -1

    init {
        saveRingerState(true)
    }

    fun playDefaultRingtone(context: Context?) {
        RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))?.play()
    }

    /**
     * Creates media player for sound which should be used when displaying journey request.
     */
    fun createRequestSoundPlayer(): MediaPlayer {
        // Saves when nothing is pending; otherwise only overwrites the saved state when the ringer
        // is not normal, so a second call during a request keeps the earlier saved values instead
        // of capturing the raised volume.
        saveRingerState(savedVolume == -1)

        val max = when {
            ApplicationHelper.isLowVolume -> 1
            else -> audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM)
        }

        // The ringer is forced to normal and the alarm stream set to the chosen level so the
        // request sound is heard even when the device was silenced.
        audioManager.ringerMode = AudioManager.RINGER_MODE_NORMAL
        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, max, 0)

        val journeyRequestAudioUri = ResourceUtils.getResourceUri(
                SplytApplication.application,
                R.raw.sound_journey_request_1
        )

        // Loops until stopped; prepare() is synchronous, so this call blocks until the player is
        // ready and throws if the resource cannot be opened.
        return MediaPlayer().apply {
            setAudioStreamType(AudioManager.STREAM_ALARM)
            setDataSource(SplytApplication.application, journeyRequestAudioUri)
            setVolume(1f, 1f)
            isLooping = true
            prepare()
        }
    }

    private fun saveRingerState(force: Boolean) {
        val currentRingerMode = audioManager.ringerMode

        if (currentRingerMode != AudioManager.RINGER_MODE_NORMAL || force) {
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM)
            savedRingerMode = currentRingerMode
        }
    }

    fun restoreRingerState() {
        // A savedVolume of -1 means nothing is pending, so repeated restores do nothing; it is
        // reset after restoring so each save is applied once.
        if (savedVolume != -1) {
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, savedVolume, 0)
            audioManager.ringerMode = savedRingerMode
            savedVolume = -1
        }
    }
}
