/*
 * Reads every alarm from MDPAlarmManager and turns each into a serializable record, formatting its
 * date with DateFormat.FULL_HYPHEN. It encodes the list as JSON, wraps it with
 * MiniAppHandler.createResponse and runs that script in the WebView. The incoming data argument is
 * never read. One shared instance is handed out by getInstance.
 */
package jp.talnetix.mdp.minihandler

import android.webkit.WebView
import jp.talnetix.mdp.model.MDPAlarmManager
import jp.talnetix.mdp.util.DateFormat
import jp.talnetix.mdp.util.Log
import jp.talnetix.mdp.util.toString
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.json.JSONObject

class GetAlarmsHandler: RequestHandler {
    @Serializable
    class GetAlarmHandlerResponse(val getAlarms: Array<GetAlarmHandlerResponseData>)
    @Serializable
    class GetAlarmHandlerResponseData(@SerialName("alarm_id") val alarmId: String,
                                      val date:String?,
                                      @SerialName("deep_link") val deepLink: String,
                                      val message: String)
    companion object {
        private var _instance: GetAlarmsHandler? = null
        const val name = "getAlarms"
        fun getInstance():GetAlarmsHandler {
            // Returns the cached instance. Otherwise it checks again while holding the companion
            // lock, so that concurrent first calls create only one handler.
            return _instance ?: synchronized(this) {
                _instance ?: GetAlarmsHandler().also { _instance = it }
            }
        }
    }

    override fun execute(
        webView: WebView,
        data: JSONObject?,
        miniAppHandler: MiniAppHandler
    ) {
        Log.d()

        val responseData = mutableListOf<GetAlarmHandlerResponseData>()
        // If getAllAlarms returns null, the list stays empty and the page still receives
        // {"getAlarms":[]}.
        MDPAlarmManager.getAllAlarms()?.let { alarms ->
            alarms.forEach {
                val date = it.date?.let { date ->
                    date.toString(DateFormat.FULL_HYPHEN)
                }
                responseData.add(GetAlarmHandlerResponseData(it.alarmId, date,
                    it.deepLink, it.message))
            }
        }

        val jsonString = Json.encodeToString(GetAlarmHandlerResponse(responseData.toTypedArray()))

        val script = MiniAppHandler.createResponse(jsonString)
        miniAppHandler.addConsoleLog("response: $script")
        // Posting runs the script on the WebView's own thread; no result callback is attached.
        webView.post { webView.evaluateJavascript(script, null) }
    }
}
