/*
 * Answers the mini app's setBloodGlucoseGuide request from a WebView. execute only checks that
 * data holds six integer thresholds, and it keeps none of them. When all six pass, sendResult
 * encodes a response whose field is null and runs it as JavaScript in the same WebView. Null data
 * or any bad threshold ends the call after a console log, with no response.
 */
package jp.talnetix.mdp.minihandler

import android.webkit.WebView

import jp.talnetix.mdp.util.Log

import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

import org.json.JSONException
import org.json.JSONObject

// setBloodGlucoseGuide
class SetBloodGlucoseGuideHandler : RequestHandler {

    /**
     * The single instance is built lazily; the second null check inside synchronized keeps two
     * racing threads from each building one.
     */
    companion object {
        const val name = "setBloodGlucoseGuide"

        private var instance: SetBloodGlucoseGuideHandler? = null
        fun getInstance(): SetBloodGlucoseGuideHandler {
            return instance ?: synchronized(this) {
                instance ?: SetBloodGlucoseGuideHandler().also { instance = it }
            }
        }
    }

    enum class Name(val value: String) {
        EmergencyHigh("emergencyHigh"),
        WarningHigh("warningHigh"),
        TargetHigh("targetHigh"),
        TargetLow("targetLow"),
        WarningLow("warningLow"),
        EmergencyLow("emergencyLow"),
    }

    /**
     * Body handed to MiniAppHandler.createResponse; its field is always null.
     */
    @Serializable
    class SetBloodGlucoseGuideHandlerResponse (
        val setBloodGlucoseGuide: String?
    )

    override fun execute(webView: WebView, data: JSONObject?, miniAppHandler: MiniAppHandler) {
        Log.d()
        // request parameter.  使っていないがエラーチェック
        if (data != null) {
            // getInt throws when the key is absent or its value is not numeric, so checking stops
            // at the first bad key in this order; a string such as "180" passes because org.json
            // coerces it.
            try {
                data.getInt(Name.EmergencyHigh.value)
            } catch (e: JSONException) {
                miniAppHandler.addConsoleLog("getHealthData: no ${Name.EmergencyHigh.value}")
                return
            }
            try {
                data.getInt(Name.WarningHigh.value)
            } catch (e: JSONException) {
                miniAppHandler.addConsoleLog("getHealthData: no ${Name.WarningHigh.value}")
                return
            }
            try {
                data.getInt(Name.TargetHigh.value)
            } catch (e: JSONException) {
                miniAppHandler.addConsoleLog("getHealthData: no ${Name.TargetHigh.value}")
                return
            }
            try {
                data.getInt(Name.TargetLow.value)
            } catch (e: JSONException) {
                miniAppHandler.addConsoleLog("getHealthData: no ${Name.TargetLow.value}")
                return
            }
            try {
                data.getInt(Name.WarningLow.value)
            } catch (e: JSONException) {
                miniAppHandler.addConsoleLog("getHealthData: no ${Name.WarningLow.value}")
                return
            }
            try {
                data.getInt(Name.EmergencyLow.value)
            } catch (e: JSONException) {
                miniAppHandler.addConsoleLog("getHealthData: no ${Name.EmergencyLow.value}")
                return
            }
        } else {
            miniAppHandler.addConsoleLog("no data")
            return
        }
        sendResult(webView, miniAppHandler)    }

    private fun sendResult(webView: WebView, miniAppHandler: MiniAppHandler) {
        Log.d()
        val response = SetBloodGlucoseGuideHandlerResponse(
            setBloodGlucoseGuide = null
        )
        // Default Json settings write the null out, giving {"setBloodGlucoseGuide":null}.
        val responseJson = Json.encodeToString(response) // いずれかが null であってもエラーは発生しない
        val responseLine =  MiniAppHandler.createResponse(responseJson)
        miniAppHandler.addConsoleLog("response: $responseLine")

        // Posted so that evaluateJavascript runs on the WebView's UI thread, whatever thread
        // execute was called on.
        webView.post {
            webView.evaluateJavascript(responseLine, null)
        }
    }
}
