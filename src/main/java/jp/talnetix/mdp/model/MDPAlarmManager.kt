/*
 * Stores reminder alarms as AlarmRecord rows in the default Realm and keeps only the earliest
 * future one registered with Android's AlarmManager. Callers add or delete records through the
 * public methods; addAlarm writes a record and then calls setAlarm, which walks the records by
 * date, prunes past ones and schedules the first future one, sometimes with an extra notification
 * or warning broadcast at the same moment. Every broadcast targets AlarmReceiver and is told apart
 * by its intent type, which holds the alarmId, so cancelAlarm can rebuild a matching PendingIntent
 * from the id alone. Methods that touch the database open the default Realm and close it before
 * returning, except getAlarms, which uses the caller's.
 */
package jp.talnetix.mdp.model

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort
import java.util.Date
import jp.talnetix.mdp.R
import jp.talnetix.mdp.minihandler.SetAlarmsHandler
import jp.talnetix.mdp.services.AlarmReceiver
import jp.talnetix.mdp.util.Log
import jp.talnetix.mdp.util.MDPContext

object MDPAlarmManager {
    private const val alarmLimit = 45
    private const val alarmWarning = 5

    /**
     * Intent types for the extra notification and warning broadcasts; setAlarm cancels both before
     * scheduling, so an extra set by an earlier call does not linger once the record count
     * changes.
     */
    private const val alarmNotificationId = "jp.co.kraft_net.consumer.kenko.alarm.Notification"
    private const val alarmWarningId = "jp.co.kraft_net.consumer.kenko.alarm.Warning"

    // DBにアラーム追加
    private fun addAlarm(record: AlarmRecord) {
        Log.d(record.toString())
        val realm = Realm.getDefaultInstance()
        // An id of 0 marks a record not yet saved; it gets a new id from createNewId before the
        // write, so the upsert below inserts a row instead of replacing the row keyed 0.
        if (record.id == 0L) {
            record.id = record.createNewId()
        }
        realm.executeTransaction {
            // Upsert by the primary key id: a record whose id already exists replaces that row,
            // otherwise a new row is inserted.
            it.copyToRealmOrUpdate(record)
        }
        realm.close()
    }

    // DBからアラーム削除 & PnedingIntentからアラーム削除
    fun deleteAlarm(alarmId: String) {
        Log.d("alarmId: $alarmId")
        // The broadcast is cancelled first and the rows are removed after; nothing is rescheduled
        // here.
        cancelAlarm(alarmId) // PendingIntentからアラーム削除
        val realm = Realm.getDefaultInstance()
        realm.executeTransaction {
            // Removes every row with this alarmId, not just one, since alarmId is not the primary
            // key and several rows may share it.
            realm.where(AlarmRecord::class.java).equalTo("alarmId", alarmId).findAll()?.deleteAllFromRealm()
        }
        realm.close()
    }

    // DBから全アラーム削除 & PendingIntentからアラーム削除
    fun deleteAllAlarms() {
        Log.d()
        val realm = Realm.getDefaultInstance()
        // Records are read before the delete so that each one's broadcast can be cancelled by its
        // alarmId while the rows still exist.
        val alarms = realm.where(AlarmRecord::class.java).findAll()
        alarms?.forEach{alarmRecord ->
            cancelAlarm(alarmRecord.alarmId) // 予めPendingIntentからアラーム削除
        }
        realm.executeTransaction {
            alarms?.deleteAllFromRealm()
        }
        realm.close()
    }

    // dateで昇順ソートしたアラームリストを取得 (the caller closes the Realm it passes)
    private fun getAlarms(realm: Realm): RealmResults<AlarmRecord>? {
        Log.d()
        // Ascending date order is what lets setAlarm stop at the first record that is still in the
        // future.
        return realm.where(AlarmRecord::class.java)
            .sort( "date", Sort.ASCENDING)
            .findAll()
    }

    // 昇順ソートした全アラームを配列で取得
    fun getAllAlarms(): Array<AlarmRecord>? {
        Log.d()
        val realm = Realm.getDefaultInstance()
        // If this is null, run closes the Realm and the non-local return ends getAllAlarms with
        // null.
        val allAlarms = getAlarms(realm)
            ?: run {
                realm.close()
                return null} // 値がない場合はnullを返す
        // copyFromRealm detaches the objects, so the returned array stays readable after the Realm
        // is closed on the next line.
        val array = realm.copyFromRealm(allAlarms).toTypedArray()
        realm.close()

        return array
    }

    // DBにアラーム登録 -> AlarmManagerにアラーム登録
    fun addAlarm(alarmId: String, date: Date, message: String, deepLink: String) {
        Log.d("$alarmId, $date, $message, $deepLink")
        val alarm = AlarmRecord()
        alarm.alarmId = alarmId
        alarm.date = date
        alarm.message = message
        alarm.deepLink = deepLink
        addAlarm(alarm)
        // setAlarm reschedules from the whole table, so a new alarm later than the current
        // earliest one leaves the registration on the earliest.
        setAlarm()
    }

    /**
     * Builds an intent with the same receiver class and type that setAlarm used; Android matches
     * PendingIntents by fields such as class and type and ignores extras, so this one matches
     * without them. The broadcast is cancelled both as a PendingIntent and in AlarmManager, and
     * nothing happens when MDPContext.context is null.
     */
    private fun cancelAlarm(alarmId: String) {
        Log.d()
        MDPContext.context?.let { context ->
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val intent = Intent(context, AlarmReceiver::class.java)
            intent.type = alarmId
            // Android 12 and later require a mutability flag on every PendingIntent, so
            // FLAG_IMMUTABLE is set here and wherever one is built.
            val flag = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            val pendingIntent = PendingIntent.getBroadcast(
                context,
                111000,
                intent,
                flag
            )
            pendingIntent.cancel()
            alarmManager.cancel(pendingIntent)
        }
    }

    // 直近のアラームをAlarmManagerに登録（過ぎたアラームはDBから削除）
    fun setAlarm() {
        Log.d()
        val realm = Realm.getDefaultInstance()
        val alarms = getAlarms(realm)
        when (alarms) {
            null -> {
                Log.d("no alarms")
                realm.close()
                return
            }
            else -> {
                // Both extras are cleared before anything is scheduled, so after this call an
                // extra exists only if the branch below sets it again; when every record is past,
                // none remains.
                cancelAlarm(alarmNotificationId)
                cancelAlarm(alarmWarningId)

                val now = Date()
                // Records are walked in date order. Past ones are deleted, each record alone, since
                // a later one may carry the same alarmId; then the first future one is scheduled
                // and the function returns, so at most one stored alarm is registered per call.
                alarms.forEachIndexed { index, alarm ->
                    when {
                        // A record with no date counts as past and is deleted like one whose time
                        // has gone.
                        alarm.date?.let { it < now } ?: true -> {
                            Log.d("It is past the scheduled time. [${alarm.alarmId}]")
                            cancelAlarm(alarm.alarmId)
                            // Each past record is deleted in its own transaction as the walk
                            // reaches it.
                            realm.executeTransaction { alarm.deleteFromRealm() }
                        }
                        else -> {
                            // With MDPContext.context null nothing is scheduled, yet the Realm is
                            // still closed and the function returns at the first future record.
                            MDPContext.context?.let { context ->
                                val alarmManager =
                                    context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                                val intent = Intent(context, AlarmReceiver::class.java)
                                // With the alarmId as type, this PendingIntent is distinct from
                                // other alarms' although all share the same request code;
                                // FLAG_UPDATE_CURRENT swaps in this record's deep link and message
                                // when one with the same type already exists.
                                intent.type = alarm.alarmId
                                intent.putExtra(SetAlarmsHandler.Keys.DEEP_LINK.raw, alarm.deepLink)
                                intent.putExtra(SetAlarmsHandler.Keys.MESSAGE.raw, alarm.message)
                                Log.d("putExtra: ${intent.getStringExtra(SetAlarmsHandler.Keys.DEEP_LINK.raw)}")
                                val flag = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                                val pendingIntent = PendingIntent.getBroadcast(
                                    context,
                                    111000,
                                    intent,
                                    flag
                                )

                                // アラーム設定時刻（起動からの経過時間基準に変換）
                                val triggerAtMillis =
                                    (alarm.date!!.time - System.currentTimeMillis() + SystemClock.elapsedRealtime())
                                Log.d("id: ${alarm.alarmId}")
                                Log.d("triggerDate.time: ${alarm.date!!.time}")
                                Log.d("System.currentTimeMillis(): ${System.currentTimeMillis()}")
                                Log.d("SystemClock.elapsedRealtime(): ${SystemClock.elapsedRealtime()}")
                                Log.d("triggerAtMillis: $triggerAtMillis")

                                // ELAPSED_REALTIME_WAKEUP counts from boot, so the wall-clock date
                                // is shifted: with date 10:01:00, now 10:00:00 and elapsedRealtime
                                // 5,000,000 ms, the trigger is 60,000 + 5,000,000 = 5,060,000 ms.
                                // The alarm wakes the device even when idle, and a later change of
                                // the wall clock does not move it.
                                alarmManager.setExactAndAllowWhileIdle(
                                    AlarmManager.ELAPSED_REALTIME_WAKEUP,
                                    triggerAtMillis,
                                    pendingIntent
                                )

                                Log.d("index: $index : size: ${alarms.size}")

                                // 登録数に応じて通知・警告用のアラームを同時刻に設定
                                if (alarms.size == 1) {
                                    Log.d("set notification")
                                    val message = context.getString(R.string.Alarm_message_notification)
                                    val extraIntent = Intent(context, AlarmReceiver::class.java)
                                    extraIntent.type = alarmNotificationId
                                    extraIntent.putExtra(SetAlarmsHandler.Keys.MESSAGE.raw, message)
                                    extraIntent.putExtra(SetAlarmsHandler.Keys.DEEP_LINK.raw, "")
                                    Log.d("putExtra: ${extraIntent.getStringExtra(SetAlarmsHandler.Keys.DEEP_LINK.raw)}")
                                    val extraFlag = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                                    val extraPendingIntent = PendingIntent.getBroadcast(
                                        context,
                                        111000,
                                        extraIntent,
                                        extraFlag
                                    )
                                    alarmManager.setExactAndAllowWhileIdle(
                                        AlarmManager.ELAPSED_REALTIME_WAKEUP,
                                        triggerAtMillis,
                                        extraPendingIntent
                                    )
                                } else if (alarms.size == 6) {
                                    Log.d("set warning")
                                    val message = context.getString(R.string.Alarm_message_warning)
                                    val extraIntent = Intent(context, AlarmReceiver::class.java)
                                    extraIntent.type = alarmWarningId
                                    extraIntent.putExtra(SetAlarmsHandler.Keys.MESSAGE.raw, message)
                                    extraIntent.putExtra(SetAlarmsHandler.Keys.DEEP_LINK.raw, "")
                                    Log.d("putExtra: ${extraIntent.getStringExtra(SetAlarmsHandler.Keys.DEEP_LINK.raw)}")
                                    val extraFlag = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                                    val extraPendingIntent = PendingIntent.getBroadcast(
                                        context,
                                        111000,
                                        extraIntent,
                                        extraFlag
                                    )
                                    alarmManager.setExactAndAllowWhileIdle(
                                        AlarmManager.ELAPSED_REALTIME_WAKEUP,
                                        triggerAtMillis,
                                        extraPendingIntent
                                    )
                                }
                            }
                            // This returns from setAlarm itself, not just the lambda, so records
                            // after the first future one stay unscheduled until a later call.
                            realm.close()
                            return
                        }
                    }
                }
            }
        }
        // Reached only when every record was past and deleted, or none existed, so the
        // cancellations above are the only effect.
        realm.close()
    }

}
