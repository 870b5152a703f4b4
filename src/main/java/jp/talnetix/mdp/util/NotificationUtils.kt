/*
 * Shows and tears down the incoming video-call notification. Answering opens VideoCallActivity
 * with its parent stack, rejecting broadcasts CANCEL_CALL to CallNotificationActionReceiver, and
 * the full-screen intent opens SchemeActivity. After posting on a high-importance channel, it
 * starts the ringtone and marks DataManager.showingIncomingCall. A shared 60-second timer then
 * rejects and removes the call unless cancelTimerCall stops it first. removeNotification is the
 * common teardown.
 */
package jp.talnetix.mdp.util

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.RingtoneManager
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import jp.talnetix.mdp.R
import jp.talnetix.mdp.activity.IncomingCallActivity
import jp.talnetix.mdp.activity.SchemeActivity
import jp.talnetix.mdp.activity.VideoCallActivity
import jp.talnetix.mdp.model.DataManager
import jp.talnetix.mdp.model.NetworkManager
import jp.talnetix.mdp.services.CallNotificationActionReceiver

private const val notificationChannelId = "channelId"
/** The incoming-call notification's id, which removeNotification checks. */
private const val notificationId = ConstantCommon.VIDEO_CALL_NOTIFICATION_ID
/**
 * Shared by every call to showNotificationWithFullScreenIntent, so a new incoming call replaces
 * the previous countdown instead of running two.
 */
var timer: CountDownTimer? = null
fun Context.showNotificationWithFullScreenIntent(
    doctorName: String = "薬局",
    description: String = "ビデオ通話着信中",
    twilioToken:String,
    roomName : String) {
    val receiverIntent = Intent(this, CallNotificationActionReceiver::class.java).apply {
        putExtra("ACTION_TYPE", "RECEIVE_CALL")
        putExtra("twilio_token", twilioToken)
        putExtra("twilio_room_name", roomName)
        putExtra("NOTIFICATION_ID", notificationId) // Pass the notification ID
    }
    val receiverEndCallIntent = Intent(this, CallNotificationActionReceiver::class.java).apply {
        putExtra("ACTION_TYPE", "CANCEL_CALL")
        putExtra("NOTIFICATION_ID", notificationId)
    }
    val fullScreenIntentReceive = Intent(this, VideoCallActivity::class.java).apply {
        flags = Intent.FLAG_ACTIVITY_NEW_TASK
        putExtra("type", NotificationAction.PUSH_CALL.raw)
        putExtra("twilio_token", twilioToken)
        putExtra("twilio_room_name", roomName)
    }

    val resultPendingIntent = TaskStackBuilder.create(this).run {
        addNextIntentWithParentStack(fullScreenIntentReceive)
        // FLAG_UPDATE_CURRENT keeps one matching PendingIntent and swaps in the newest extras, so
        // a second call's token and room replace the first's.
        getPendingIntent(
            0,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    // Its own request code keeps the reject broadcast apart from the activity PendingIntents, which
    // use 0.
    val receiverPendingIntent = PendingIntent.getBroadcast(this, ConstantCommon.CANCEL_CALL_REQUEST_CODE, receiverEndCallIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)


    val notificationBuilder =
        NotificationCompat.Builder(this@showNotificationWithFullScreenIntent, notificationChannelId)
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentTitle(doctorName)
            .setContentText(description)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE))
            .addAction(android.R.drawable.ic_delete, getActionText(getString(R.string.IncomingCall_reject_call), R.color.light_deep_red), receiverPendingIntent)
            .addAction(android.R.drawable.sym_action_call, getActionText(getString(R.string.IncomingCall_answer_call), R.color.light_blue), resultPendingIntent)
            .setAutoCancel(true)
            .setFullScreenIntent(this@showNotificationWithFullScreenIntent.getFullScreenIntent(twilioToken,roomName,doctorName), true)
    val notificationManager =
        this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    notificationManager.buildChannel()

    val notification = notificationBuilder.build()

    // Posting again with the same id replaces any call notification already showing.
    notificationManager.notify(notificationId, notification)
    val audioManager = this.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    // The ringer mode is read at post time, so playRingtone sees the silent or vibrate setting as
    // it is at that moment.
    playRingtone(audioManager.ringerMode)
    // CountDownTimer delivers its callbacks through a Handler on the thread that creates it, so it
    // is created on the main looper even when this function runs elsewhere.
    Handler(Looper.getMainLooper()).post {
        timer?.cancel() // Cancel any previous timer if running
        // 60,000 ms in total with 1,000 ms ticks; only onFinish does work.
        timer = object : CountDownTimer(60 * 1000L, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Nothing to do per tick
            }

            override fun onFinish() {
                val applicationContext = this@showNotificationWithFullScreenIntent.applicationContext
                // Assumes the application object is MDPApplication; the cast fails otherwise.
                val currentActivity = (applicationContext as MDPApplication).currentActivity
                // The reject request is sent only when currentActivity is set; either way, the
                // flag is cleared and the notification removed.
                if (currentActivity != null) {
                    NetworkManager.rejectVideoCallTwilio {
                    }
                    if (currentActivity is IncomingCallActivity) {
                        currentActivity.finishAndRemoveTask()
                    }
                }
                DataManager.showingIncomingCall = false
                applicationContext.removeNotification(notificationId)
            }
        }.start()
    }
    // Set synchronously, before the posted timer setup runs, so callers see the call as showing as
    // soon as this returns.
    DataManager.showingIncomingCall = true
}
 /**
  * Stops the timeout without touching the notification, so the reject and removal in onFinish
  * never run.
  */
 fun cancelTimerCall(){
     timer?.cancel()
 }

private fun NotificationManager.buildChannel() {
    val channel = NotificationChannel(
        notificationChannelId,
        "name",
        NotificationManager.IMPORTANCE_HIGH
    )
    channel.description = "incoming call..."
    // Public visibility lets the full call notification show on the lock screen.
    channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
    // Creating a channel with an existing id only updates its name and description, so this can
    // run for every notification.
    createNotificationChannel(channel)
}

fun Context.getFullScreenIntent(
    twilioToken: String  = "",
    roomName: String = "" ,
    title:String = ""): PendingIntent {
    // The title travels as title_call, which the answer intent does not carry.
    val fullScreenIntent = Intent(this, SchemeActivity::class.java).apply {
        flags = Intent.FLAG_ACTIVITY_NEW_TASK
        putExtra("type", NotificationAction.PUSH_CALL.raw)
        putExtra("twilio_token", twilioToken)
        putExtra("twilio_room_name", roomName)
        putExtra("title_call", title)
    }
    return PendingIntent.getActivity(
        this,
        /* requestCode = */
        0,
        fullScreenIntent,
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )
}

private fun Context.getActionText(stringRes: String, color: Int): Spannable {
    // Colours the whole label, from index 0 to its length; color is a resource id resolved through
    // getColor.
    return SpannableString(stringRes).apply {
        setSpan(
            ForegroundColorSpan(getColor(color)), 0, length,
            0
        )
    }
}
fun Context.removeNotification(notificationId: Int) {
    val notificationManager = NotificationManagerCompat.from(this)
    notificationManager.cancel(notificationId)

    // Other ids are only cancelled; the ringtone stop and flag reset apply just to the
    // incoming-call id.
    if (notificationId == ConstantCommon.VIDEO_CALL_NOTIFICATION_ID) { // incoming call notification
        stopRingtone()
        DataManager.showingIncomingCall = false
    }
}
