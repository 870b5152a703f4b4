/*
 * Extension functions that let an Activity show over the lock screen and wake the display, and
 * then undo that. From API 27 they use the Activity's own setters. On older versions they set or
 * clear window flags, which also keep the screen on. Only the first also asks KeyguardManager to
 * dismiss the keyguard.
 */
package jp.talnetix.mdp.util

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.os.Build
import android.view.WindowManager

@Suppress("DEPRECATION")
fun Activity.turnScreenOnAndKeyguardOff() {
    // API 27 added the setShowWhenLocked and setTurnScreenOn setters, which take the place of the
    // window flags used on older versions.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
        setShowWhenLocked(true)
        setTurnScreenOn(true)
    } else {
        window.addFlags(
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
    (getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).requestDismissKeyguard(this, null)
}

@Suppress("DEPRECATION")
fun Activity.turnScreenOffAndKeyguardOn() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
        setShowWhenLocked(false)
        setTurnScreenOn(false)
    } else {
        // All three flags are cleared, so keep-screen-on is removed together with the lock-screen
        // flags.
        window.clearFlags(
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

}
