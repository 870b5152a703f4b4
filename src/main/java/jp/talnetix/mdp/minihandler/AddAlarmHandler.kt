/*
 * Handles the addAlarm request from a mini-app page. It reads date, alarm_id, deep_link and
 * message from the JSON payload, registers the alarm with MDPAlarmManager and then calls setAlarm.
 * A null payload or any missing key ends the call after a log line, before anything reaches
 * MDPAlarmManager. getInstance hands out one shared handler.
 */
package jp.talnetix.mdp.minihandler

import android.webkit.WebView

import jp.talnetix.mdp.model.MDPAlarmManager
import jp.talnetix.mdp.util.DateFormat
import jp.talnetix.mdp.util.Log
import jp.talnetix.mdp.util.toDate

import org.json.JSONObject

//======================================================================
// AddAlarmHandler
//======================================================================
class AddAlarmHandler : RequestHandler {
    override fun execute(webView: WebView, data: JSONObject?, miniAppHandler: MiniAppHandler) {
        Log.d()
        if (data == null) {
            Log.d("no value")
            return
        }
        Log.d("value:$data")
        if (!data.has(Keys.DATE.raw)) {
            Log.d("no response")
            return
        }
        // The cast throws ClassCastException if the value is not a string, for example a number
        // sent as date.
        val date = data.get(Keys.DATE.raw) as String
        if (!data.has(Keys.ALARM_ID.raw)) {
            Log.d("no alarm_id")
            return
        }
        val alarmId = data.get(Keys.ALARM_ID.raw) as String
        if (!data.has(Keys.DEEP_LINK.raw)) {
            Log.d("no url")
            return
        }
        val link = data.get(Keys.DEEP_LINK.raw) as String
        if (!data.has(Keys.MESSAGE.raw)) {
            Log.d("no url")
            return
        }
        val msg = data.get(Keys.MESSAGE.raw) as String
        // If toDate returns null, no alarm is added, but setAlarm below still runs.
        date.toDate(DateFormat.FULL_HYPHEN)?.let {
            MDPAlarmManager.addAlarm(alarmId, it, msg, link)
        }
        MDPAlarmManager.setAlarm()
    }

    enum class Keys(val raw: String) {
        ALARM_ID("alarm_id"),
        DATE("date"),
        DEEP_LINK("deep_link"),
        MESSAGE("message")
    }

    companion object {
        const val name: String = "addAlarm"
        private var instance: AddAlarmHandler? = null
        fun getInstance(): AddAlarmHandler {
            // The second check inside the lock stops two threads that both saw null from each
            // creating a handler.
            return instance ?: synchronized(this) {
                instance ?: AddAlarmHandler().also { instance = it }
            }
        }
    }
}
