/*
 * Plays a ringtone or vibration that matches the ringer mode and stops it later, keeping both
 * handles in top-level fields so that a later stopRingtone call can reach them.
 */
package jp.talnetix.mdp.util

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Vibrator
import android.os.VibratorManager
import android.provider.Settings

/**
 * Silent mode, and any other value, starts nothing.
 */
fun Context.playRingtone(ringerMode: Int) {
    when (ringerMode) {
        AudioManager.RINGER_MODE_VIBRATE -> {
            vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                (getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager).defaultVibrator
            } else {
                @Suppress("DEPRECATION")
                getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            }
            // The pattern waits 0 ms, vibrates for 500 ms and pauses for 1000 ms. Repeat index 0
            // loops it until cancel() is called.
            vibrator?.vibrate(longArrayOf(0, 500, 1000), 0)
        }
        AudioManager.RINGER_MODE_NORMAL -> ringtonePlayer = MediaPlayer.create(applicationContext, Settings.System.DEFAULT_RINGTONE_URI).apply {
            if (this?.isPlaying == false) start()
        }
    }
}

/**
 * Releases the resources and clears both fields, so calling it a second time does nothing.
 */
fun stopRingtone() {
    if (ringtonePlayer?.isPlaying == true) ringtonePlayer?.stop()
    vibrator?.cancel()
    ringtonePlayer?.release()
    vibrator = null
    ringtonePlayer = null
}

var ringtonePlayer: MediaPlayer? = null

var vibrator: Vibrator? = null
