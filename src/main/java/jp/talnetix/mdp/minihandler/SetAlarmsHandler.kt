/*
 * Replaces the scheduled alarms with the list the miniapp sends. When the payload has an alarms
 * array, every existing alarm is deleted and then each entry is checked. An entry with all four
 * fields and a parsable date is added, and setAlarm then schedules the result. An entry that lacks
 * a field or has an unparsable date is skipped without stopping the others, and an empty array
 * leaves no alarms at all.
 */
package jp.talnetix.mdp.minihandler

import android.webkit.WebView

import jp.talnetix.mdp.model.MDPAlarmManager
import jp.talnetix.mdp.util.DateFormat
import jp.talnetix.mdp.util.Log
import jp.talnetix.mdp.util.forEach
import jp.talnetix.mdp.util.toDate

import org.json.JSONObject

/**
 * handler setAlarms
 */
class SetAlarmsHandler: RequestHandler {

    enum class Keys(val raw: String) {
        ALARMS("alarms"),
        ALARM_ID("alarm_id"),
        DATE("date"),
        DEEP_LINK("deep_link"),
        MESSAGE("message")
    }

    override fun execute(webView: WebView, hash: Long?, data: JSONObject?, miniAppHandler: MiniAppHandler) {
        Log.d("hash: $hash")

        execute(webView, data, miniAppHandler)
    }

    override fun execute(webView: WebView, data: JSONObject?, miniAppHandler: MiniAppHandler) {
        Log.d()

        if (data == null) {
            Log.d("no value")
            return
        }

        Log.d("value:${data}")

        if (!data.has(Keys.ALARMS.raw)) {
            Log.d("no request")
            return
        }

        // Deletion runs as soon as the alarms key is present, so a list whose entries are all
        // invalid still clears every alarm.
        MDPAlarmManager.deleteAllAlarms()
        val alarms = data.getJSONArray(Keys.ALARMS.raw)
        // Each element is read as an object with has and get; return@forEach ends only the current
        // element and moves on to the next.
        alarms.forEach {
            if (!it.has(Keys.DATE.raw)) {
                Log.d("no response")
                return@forEach
            }
            // A value that is not a string fails the cast and throws, which ends the whole loop.
            val date = it[Keys.DATE.raw] as String

            if (!it.has(Keys.ALARM_ID.raw)) {
                Log.d("no alarm_id")
                return@forEach
            }
            val alarmId = it[Keys.ALARM_ID.raw] as String

            if (!it.has(Keys.DEEP_LINK.raw)) {
                Log.d("no url")
                return@forEach
            }
            val deepLink = it[Keys.DEEP_LINK.raw] as String

            if (!it.has(Keys.MESSAGE.raw)) {
                Log.d("no url")
                return@forEach
            }
            val message = it[Keys.MESSAGE.raw] as String

            // A date that does not parse in DateFormat.FULL_HYPHEN makes toDate return null, and
            // that entry is then dropped silently.
            date.toDate(DateFormat.FULL_HYPHEN)?.let {
                MDPAlarmManager.addAlarm(alarmId, it, message, deepLink)
            }
        }

        // Called once after the loop, so scheduling covers the complete new list rather than each
        // entry on its own.
        MDPAlarmManager.setAlarm()
    }

    companion object {
        const val name = "setAlarms"

        private var instance: SetAlarmsHandler? = null
        fun getInstance(): SetAlarmsHandler  =
            instance ?: synchronized(this) {
                instance ?: SetAlarmsHandler().also { instance = it }
            }
    }
}
