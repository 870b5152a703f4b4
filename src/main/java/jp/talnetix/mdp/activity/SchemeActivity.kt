/*
 * Routes an incoming launch by its "type" extra, and every path finishes this activity after
 * handing off. A push call goes to IncomingCallActivity. A URL-open push stores its URL in
 * DataManager.openUrl, then either reloads an open, logged-in HomeActivity or restarts through
 * SplashActivity. Every other case, including a missing type, goes to the splash screen.
 */
package jp.talnetix.mdp.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import jp.talnetix.mdp.model.DataManager
import jp.talnetix.mdp.util.Log
import jp.talnetix.mdp.util.MDPApplication
import jp.talnetix.mdp.util.NotificationAction
import jp.talnetix.mdp.util.Utils

class SchemeActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d()

        initialize()
    }
    private fun initialize() {
        Log.d()
        var type = intent.getStringExtra("type")
        when {
            type == null -> {
                Log.d()
                startSplashActivity()
            }
            type == NotificationAction.PUSH_CALL.raw -> {
                Log.d()
                startIncomingCallActivity()
            }
            type == NotificationAction.URL_OPEN.raw -> {
                Log.d()

                val extras: Bundle? = intent.extras
                // Only the extra whose key equals URL_OPEN.raw is kept, and its value must be a
                // non-null String or the cast throws; without that key openUrl keeps its earlier
                // value.
                extras?.keySet()?.let { keySet ->
                    for (key: String in keySet) {
                        when (key) {
                            NotificationAction.URL_OPEN.raw -> {
                                Log.d()
                                DataManager.openUrl = extras[key] as String
                            }
                            else -> {
                                Log.d()
                            }
                        }
                    }
                }
                val mdpApplication = getApplication() as MDPApplication
                when {
                    // With no current activity the app is started fresh from the splash screen.
                    mdpApplication.currentActivity == null -> {
                        Log.d()
                        startSplashActivity()
                    }
                    // An open HomeActivity is reloaded in place instead of restarting via splash,
                    // but only if the app is already logged in. This activity only routes, so it
                    // finishes too.
                    mdpApplication.currentActivity is HomeActivity && Utils.isAppAlreadyLogged() -> {
                        Log.d()
                        (mdpApplication.currentActivity as HomeActivity).reloadActivity()
                        finish()
                    }
                    else -> {
                        // Reached only when currentActivity was non-null at the first check; the
                        // current screen, such as a HomeActivity while not logged in, is closed
                        // before the splash restart.
                        mdpApplication.currentActivity!!.finish()
                        startSplashActivity()
                    }
                }
            }
            else -> {
                Log.d()
                startSplashActivity()
            }
        }
    }

    private fun startIncomingCallActivity() {
        Log.d()
        val twilioToken = intent.getStringExtra("twilio_token")
        val twilioRoomName = intent.getStringExtra("twilio_room_name")
        val titleCall = intent.getStringExtra("title_call")
        val next = Intent(applicationContext, IncomingCallActivity::class.java)
        // SINGLE_TOP reuses an IncomingCallActivity already at the top of the task instead of
        // stacking a second one.
        next.flags =
            Intent.FLAG_ACTIVITY_SINGLE_TOP
        // The three call extras are copied unchanged; a missing one is passed on as null.
        next.putExtra("twilio_token", twilioToken)
        next.putExtra("twilio_room_name", twilioRoomName)
        next.putExtra("title_call", titleCall)

        startActivity(next)
        finish()
    }
    private fun startSplashActivity() {
        Log.d()
        // Cleared before each splash start, whichever branch calls this.
        SplashActivity.isCreated = false
        val next = Intent(applicationContext, SplashActivity::class.java)
        // CLEAR_TOP removes any activities above an existing SplashActivity instance, so the app
        // restarts from it.
        next.flags =
            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
        startActivity(next)
        finish()
    }
}
