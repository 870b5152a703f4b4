/*
 * Defines the "updateHealthData" link to the mini app, where requests coming in are only logged
 * and the real work goes outward as a notification. Callers get the one shared handler from
 * getInstance and must set miniAppHandler on it before notifyUpdate can deliver anything.
 * notifyUpdate puts its arguments into the nested serializable classes, encodes them to JSON with
 * kotlinx Json and wraps the text with MiniAppHandler.createNotify. It then posts the script to
 * the handler's WebView for evaluation.
 */
package jp.talnetix.mdp.minihandler

import android.webkit.WebView
import java.util.Date
import jp.talnetix.mdp.model.DataManagerBLE
import jp.talnetix.mdp.model.googlefit.UpdateHealthDataRequest
import jp.talnetix.mdp.util.DateFormat
import jp.talnetix.mdp.util.Log
import jp.talnetix.mdp.util.toString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.json.JSONObject

class UpdateHealthDataHandler : RequestHandler {

    companion object{
        const val name = "updateHealthData"
        private var instance: UpdateHealthDataHandler? = null
        var requestData: UpdateHealthDataRequest? = null

        /**
         * Double-checked creation: the lock is taken only while instance is null, and the second
         * check inside it stops two threads from each making a handler.
         */
        fun getInstance() : UpdateHealthDataHandler{
            return instance
                ?: synchronized(this){
                    instance?: UpdateHealthDataHandler().also { instance = it }
                }
        }
    }

    /**
     * Requests from the mini app under this name trigger no action beyond a log line.
     */
    override fun execute(webView: WebView, data: JSONObject?, miniAppHandler: MiniAppHandler) {
        Log.d("unsupported")
    }

    // Notify: MDP -> MiniApp
    var miniAppHandler: MiniAppHandler? = null
    fun notifyUpdate(patientAlias: String,
                     isServerSend: Boolean,
                     start: Date,
                     end: Date,
                     target: DataManagerBLE.DeviceTarget) {
        Log.d()
        // Without a registered handler nothing reaches the MiniApp and the update is only logged.
        miniAppHandler?.also { handler ->
            val webView = handler.getWebView()
            // Create the notification
            val notifyData = UpdateHealthDataHandlerNotifyData(end.toString(DateFormat.FULL_HYPHEN), if(isServerSend) 1 else 0, start.toString(DateFormat.FULL_HYPHEN), target.value, patientAlias)
            // The wrapper makes the JSON take the form {"updateHealthData":{...}}, nesting the
            // fields under that key.
            val updateHealthDataNotify = UpdateHealthDataHandlerNotify(notifyData)
            val report = Json.encodeToString(updateHealthDataNotify)
            val notify = MiniAppHandler.createNotify(report)
            Log.d("notify: $notify")

            // Notify MiniApp that data has been updated
            webView.post {
                // The script runs inside the post, on the WebView's own thread, so notifyUpdate
                // itself may be called from another thread; the callback only logs the script's
                // result string.
                webView.evaluateJavascript(notify) { result: String ->
                    Log.d(result)
                }
            }
        } ?: run {
            Log.d("no miniAppHandler")
        }
    }

    @kotlinx.serialization.Serializable
    class UpdateHealthDataHandlerNotify(val updateHealthData: UpdateHealthDataHandlerNotifyData)

    /**
     * Property names become the JSON keys, so renaming one changes what the mini app receives;
     * is_send_server is 1 when isServerSend is true, otherwise 0.
     */
    @kotlinx.serialization.Serializable
    class UpdateHealthDataHandlerNotifyData(val end: String,
                                            val is_send_server: Int,
                                            val start: String,
                                            val target: String,
                                            val patient_alias: String)
}
