/*
 * Replies to the getApplicationCode request: execute ignores its data and builds
 * {"getApplicationCode":{"code":"kft"}}. It then wraps the text with MiniAppHandler.createResponse
 * and evaluates it in the WebView.
 */
package jp.talnetix.mdp.minihandler

import android.webkit.WebView

import jp.talnetix.mdp.util.Log

import org.json.JSONObject

class GetApplicationCodeHandler : RequestHandler {
    enum class Keys(val raw: String) {
        Code("code")
    }

    override fun execute(webView: WebView, data: JSONObject?, miniAppHandler: MiniAppHandler) {
        Log.d()

        val code = "KFT".lowercase()
        var json = "{ \"$name\": { \"${Keys.Code.raw}\":\"$code\"} }"
        val response = MiniAppHandler.createResponse(json)
        Log.d("response: $response")
        // post queues evaluateJavascript onto the WebView's UI thread, where WebView methods must
        // run; the null callback discards the script's result.
        webView.post { webView.evaluateJavascript(response, null) }
    }

    companion object {
        const val name = "getApplicationCode"
        private var instance: GetApplicationCodeHandler? = null
        fun getInstance(): GetApplicationCodeHandler =
            instance ?: synchronized(this) {
                instance ?: GetApplicationCodeHandler().also { instance = it }
            }
    }
}
