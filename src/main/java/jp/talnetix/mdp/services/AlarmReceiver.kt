/*
 * Shows a high-priority notification each time the alarm broadcast arrives, then schedules the
 * next alarm through MDPAlarmManager. onReceive first stores the NotificationManager in a field.
 * It then creates the channel, posts the notification and re-arms, in that order. Both private
 * helpers read that field, so they only work after onReceive has set it. The channel must exist
 * before notify is called, or the notification may not be shown on newer Android versions. Extras
 * from the alarm intent are passed on to HomeActivity when the notification is tapped.
 */
package jp.talnetix.mdp.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.SystemClock
import androidx.core.app.NotificationCompat
import jp.talnetix.mdp.R
import jp.talnetix.mdp.activity.HomeActivity
import jp.talnetix.mdp.minihandler.SetAlarmsHandler
import jp.talnetix.mdp.model.MDPAlarmManager
import jp.talnetix.mdp.util.Log

class AlarmReceiver : BroadcastReceiver() {

    /**
     * Set at the start of every onReceive; calling either helper before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var notificationManager: NotificationManager

    companion object {
        const val NOTIFICATION_ID = 111000
        const val PRIMARY_CHANNEL_ID = "primary_notification_channel"
    }

    override fun onReceive(context: Context, intent: Intent) {
        Log.d( "Received intent : $intent")
        notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (intent.hasExtra(SetAlarmsHandler.Keys.DEEP_LINK.raw)) {
            Log.d("exist alarm data: " + intent.getStringExtra(SetAlarmsHandler.Keys.DEEP_LINK.raw))
        }
        // Runs on every alarm; re-creating a channel with the same id updates it instead of adding
        // a duplicate.
        createNotificationChannel()
        deliverNotification(context, intent)
        // Re-arming happens only after the notification is posted, so each delivered alarm chains
        // to the next one.
        MDPAlarmManager.setAlarm()
    }


    private fun deliverNotification(context: Context, intent: Intent) {
        Log.d()
        val contentIntent = Intent(context, HomeActivity::class.java)
        // Copies every extra of the alarm intent, including the message and deep-link keys, so
        // HomeActivity receives the same data.
        contentIntent.putExtras(intent)
        // Uptime-based request codes give each alarm its own PendingIntent; with one shared code,
        // FLAG_UPDATE_CURRENT would overwrite the extras of earlier notifications.
        val contentPendingIntent = PendingIntent.getActivity(
            context, SystemClock.uptimeMillis().toInt(), contentIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val builder = NotificationCompat.Builder(context, PRIMARY_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText(intent.getStringExtra(SetAlarmsHandler.Keys.MESSAGE.raw))
            .setContentIntent(contentPendingIntent)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setGroup("taking medicine alarm")

        // The id also comes from uptime, so a new alarm adds its own notification instead of
        // replacing the previous one.
        notificationManager.notify(SystemClock.uptimeMillis().toInt(), builder.build())
    }

    private fun createNotificationChannel() {
        Log.d()
        val notificationChannel = NotificationChannel(PRIMARY_CHANNEL_ID,
            "Stand up notification", NotificationManager.IMPORTANCE_HIGH)
        notificationChannel.enableLights(true)
        notificationChannel.lightColor = Color.RED
        notificationChannel.enableVibration(true)
        notificationChannel.description = "AlarmManager Tests"
        notificationManager.createNotificationChannel(notificationChannel)
    }
}
