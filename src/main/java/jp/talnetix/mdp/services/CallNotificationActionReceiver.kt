/*
 * Handles the action buttons of the incoming video-call notification. onReceive reads the
 * ACTION_TYPE extra. "RECEIVE_CALL", in any letter case, starts VideoCallActivity with the Twilio
 * token and room name. Any other non-empty value sends a reject request. In every case with
 * extras, the call notification is then removed, and IncomingCallActivity is closed if it is the
 * current activity.
 */
package jp.talnetix.mdp.services

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import jp.talnetix.mdp.activity.IncomingCallActivity
import jp.talnetix.mdp.activity.VideoCallActivity
import jp.talnetix.mdp.model.NetworkManager
import jp.talnetix.mdp.util.ConstantCommon
import jp.talnetix.mdp.util.Log
import jp.talnetix.mdp.util.MDPApplication
import jp.talnetix.mdp.util.removeNotification

class CallNotificationActionReceiver : BroadcastReceiver() {
    private val TAG = CallNotificationActionReceiver::class.simpleName

    override fun onReceive(context: Context, intent: Intent?) {
        // Broadcasts without extras are ignored, and the incoming-call notification then stays.
        if (intent == null || intent.extras == null) {
            return
        }
        val actionName = intent.getStringExtra("ACTION_TYPE")
        // A missing or empty action skips the accept and reject step, but the notification is
        // still removed and the call screen closed.
        if (actionName != null && !actionName.equals("", true)) {
            performClickAction(context, actionName, intent)
        }
        context.removeNotification(ConstantCommon.VIDEO_CALL_NOTIFICATION_ID)

        // If the application context is not MDPApplication, the cast throws; the error is caught
        // and logged, and no activity is closed.
        try {
            val applicationContext = context.applicationContext
            val activity: Activity? = (applicationContext as MDPApplication).currentActivity
            if (activity != null && activity is IncomingCallActivity) {
                activity.finishAndRemoveTask()
            }
        } catch (e: Exception) {
            Log.e("Can not parse applicationContext to MDPApplication", e)
        }
    }


    private fun performClickAction(context: Context, action: String, data: Intent) {
        if (action.equals("RECEIVE_CALL", true)) {
            val token = data.getStringExtra("twilio_token")
            val roomName = data.getStringExtra("twilio_room_name")
            val intent = Intent(context, VideoCallActivity::class.java)
            intent.putExtra("twilio_token", token)
            intent.putExtra("twilio_room_name", roomName)
            // Needed because the activity is started from a receiver context, which has no task of
            // its own.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } else {
            // The reject result is ignored.
            NetworkManager.rejectVideoCallTwilio {

            }
        }
    }
}
