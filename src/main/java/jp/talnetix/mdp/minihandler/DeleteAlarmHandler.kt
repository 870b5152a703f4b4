/*
 * Handles the deleteAlarm request. It removes the alarm whose id is in the payload from
 * MDPAlarmManager and then calls setAlarm. A null payload or a missing alarm_id only logs and
 * leaves alarms unchanged.
 */
package jp.talnetix.mdp.minihandler

import android.webkit.WebView

import jp.talnetix.mdp.model.MDPAlarmManager
import jp.talnetix.mdp.util.Log

import org.json.JSONObject

//======================================================================
// DeleteAlarmHandler
//======================================================================
class DeleteAlarmHandler : RequestHandler {
    override fun execute(webView: WebView, data: JSONObject?, miniAppHandler: MiniAppHandler) {
        Log.d()
        if (data == null) {
            Log.d("no value")
            return
        }
        // Reusing AddAlarmHandler's key keeps the field name for add and delete requests the same.
        if (!data.has(AddAlarmHandler.Keys.ALARM_ID.raw)) {
            Log.d("no alarm_id")
            return
        }
        val alarmId = data.get(AddAlarmHandler.Keys.ALARM_ID.raw) as String
        MDPAlarmManager.deleteAlarm(alarmId)
        // Called after each deletion, as AddAlarmHandler does after each add.
        MDPAlarmManager.setAlarm()
    }

    companion object {
        const val name: String = "deleteAlarm"
        private var instance: DeleteAlarmHandler? = null
        fun getInstance(): DeleteAlarmHandler {
            return instance ?: synchronized(this) {
                instance ?: DeleteAlarmHandler().also { instance = it }
            }
        }
    }
}
