/*
 * Receives Firebase pushes and turns them into system notifications or an incoming call.
 * onNewToken stores the token in DataManager and asks the application to upload it. handleIntent
 * rebuilds each non-token intent into a RemoteMessage and passes it to onMessageReceived. That
 * method sends messages with a notification part to handleNormalPushNotification, and data-only
 * messages titled "calling" to handleIncomingCallPush when an authorized key exists.
 * DataManager.showingIncomingCall decides whether a call push is ignored and how END_CALL
 * dismisses a call.
 */
package jp.talnetix.mdp.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import jp.talnetix.mdp.R
import jp.talnetix.mdp.activity.SchemeActivity
import jp.talnetix.mdp.model.DataManager
import jp.talnetix.mdp.model.data.Reservation
import jp.talnetix.mdp.model.data.RoomInfoData
import jp.talnetix.mdp.model.data.Staff

class FirebaseMessageService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        Log.d("FIREBASE NewToken: $token")
        // send it to the service
        DataManager.deviceToken = token
        MDPApplication.instance.uploadDeviceToken()
    }

    /**
     * Builds a RemoteMessage from every extra of a pushed message and passes it straight to
     * onMessageReceived (its gcm.n.* keys make it a notification). A new token, and any exception,
     * take the default handling.
     */
    override fun handleIntent(intent: Intent) {
        try {
            // Token-refresh intents and intents without extras take the default handling.
            if (intent.extras != null && intent.action != "com.google.firebase.messaging.NEW_TOKEN") {
                val builder = RemoteMessage.Builder("MyFirebaseMessagingService")
                for (key in intent.extras!!.keySet()) {
                    // Every extra is stringified, so non-string extras reach the data map in their
                    // toString form.
                    builder.addData(key, intent.extras!![key].toString())
                }
                val message = builder.build()
                // Because super.handleIntent is not called on this path, only onMessageReceived
                // decides what is shown for these intents.
                onMessageReceived(message)
            } else {
                super.handleIntent(intent)
            }
        } catch (e: java.lang.Exception) {
            super.handleIntent(intent)
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d("From: " + remoteMessage.from)
        // Check if message contains a data payload.
        if (remoteMessage.notification == null) {
            // don't handle the push if not authorized.
            if (DataManager.authorizedKey.isNullOrEmpty()) {
                // Data pushes are dropped while DataManager.authorizedKey is null or empty.
                return
            }
            val data = remoteMessage.data
            if (data.isEmpty()) return

            // The call flow starts only when the title is exactly "calling"; other data-only
            // pushes fall through with nothing done.
            if (remoteMessage.data["title"]?.contentEquals("calling") == true) {
                handleIncomingCallPush(remoteMessage)
                return
            }
        } else {
            Log.d("Message Notification Body: " + remoteMessage.notification!!.body)
            // If MDPContext has no context, the push is neither shown nor processed.
            MDPContext.getContext()?.let { context ->
                handleNormalPushNotification(context, remoteMessage, remoteMessage.notification!!)
                return
            }
        }
    }

    private fun handleNormalPushNotification(context: Context, message: RemoteMessage, notification: RemoteMessage.Notification) {
        val myNotificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Tapping the notification opens SchemeActivity with KeyHasPushNotificationKey set, plus
        // any action extras added below.
        val intent = Intent(applicationContext, SchemeActivity::class.java)
        intent.flags =
            Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
        intent.putExtra("KeyHasPushNotificationKey", true)

        val data = message.data
        for (entry in data.entries) {
            Log.d("Message Notification data: ${entry.key} - ${entry.value}")
        }
        Log.d("map: ${Gson().toJson(data)}")

        // do_thing selects the action. URL_OPEN stores the url under the action's raw name,
        // END_CALL removes the call notification or finishes the current activity, and any other
        // value is only logged.
        when (data["do_thing"]) {
            NotificationAction.URL_OPEN.raw -> {
                intent.putExtra(ConstantCommon.KEY_INTENT_TYPE, NotificationAction.URL_OPEN.raw)
                intent.putExtra(NotificationAction.URL_OPEN.raw, data["url"])
            }
            NotificationAction.END_CALL.raw -> {
                // dismiss call
                if (DataManager.showingIncomingCall) {
                    // The incoming-call notification.
                    applicationContext.removeNotification(ConstantCommon.VIDEO_CALL_NOTIFICATION_ID)
                } else {
                    (application as MDPApplication).currentActivity!!.finish()
                }
            }
            else -> {
                Log.d("unsupported: ${data["do_thing"]}")
            }
        }

        // count stays 0 unless user_alias matches DataManager.userAlias and unread_count parses as
        // an integer; "5" gives 5 and "abc" gives 0.
        var count = 0
        // only use the string & number when it's for me.
        if (data["user_alias"] == DataManager.userAlias) {
            val number = data["unread_count"]
            if (number.isNullOrEmpty()) {
                Log.d("no number string")
            } else {
                count = number.toIntOrNull() ?: 0
                if (count == 0) {
                    Log.d("no number")
                }
            }
        } else {
            Log.d("no user_alias or mismatch")
        }


        // With request code 0 and FLAG_UPDATE_CURRENT, each new push replaces the extras of the
        // previous pending intent.
        val intentPending = PendingIntent.getActivity(
            context,
            0,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        // The channel is created again on every push; creating a channel whose id already exists
        // keeps the user's settings for it.
        val channel = NotificationChannel("ID", "Name", NotificationManager.IMPORTANCE_HIGH)
        myNotificationManager.createNotificationChannel(channel)
        val notificationBuilder = NotificationCompat.Builder(context, channel.id)
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentTitle(notification.title)
            .setContentText(notification.body)
            .setAutoCancel(true)
        notificationBuilder.setContentIntent(intentPending)
        Log.d("set number: $count")
        // Notification id 0 is fixed, so each normal push replaces the previous one instead of
        // stacking.
        myNotificationManager.notify(0, notificationBuilder.build())
    }

    private fun handleIncomingCallPush(remoteMessage: RemoteMessage) {
        // show incoming notification if it's possible
        if (DataManager.showingIncomingCall) {
            // While a call is showing, later call pushes are ignored.
            return
        }

        val data = remoteMessage.data
        // room_info, staff and reservation arrive as JSON strings in the data map, and Gson fills
        // the model classes from them.
        val roomInfoData = Gson().fromJson(data["room_info"], RoomInfoData::class.java)
        val staff = Gson().fromJson(data["staff"], Staff::class.java)
        val reservation = Gson().fromJson(data["reservation"], Reservation::class.java)

        // The reservation alias is stored in DataManager before the call notification is shown.
        DataManager.omiServiceReservationAlias = reservation.omiServiceReservationAlias

        val token = roomInfoData.token
        val room = roomInfoData.room
        // The caller label comes from a fixed string resource, and the staff's full name is passed
        // separately.
        val callerName = getString(R.string.IncomingCall_temp_caller)
        val staffName = staff.fullName
        showNotificationWithFullScreenIntent(staffName, callerName, token, room)
    }

}
