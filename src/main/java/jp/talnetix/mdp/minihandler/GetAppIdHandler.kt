/*
 * Replies to the getAppId request: execute ignores its data, builds {"getAppId":{"app_id":"kft"}}
 * as text, wraps it with MiniAppHandler.createResponse and runs the result as JavaScript in the
 * WebView.
 */
package jp.talnetix.mdp.minihandler

import android.webkit.WebView

import jp.talnetix.mdp.util.Log

import org.json.JSONObject

class GetAppIdHandler: RequestHandler {
    enum class Keys(val raw: String) {
        AppId("app_id")
    }

    override fun execute(webView: WebView, data: JSONObject?, miniAppHandler: MiniAppHandler) {
        Log.d()

        val appId = "KFT".lowercase()
        var json = "{ \"$name\": { \"${Keys.AppId.raw}\":\"$appId\"} }"
        val response = MiniAppHandler.createResponse(json)
        Log.d("response: $response")
        webView.post { webView.evaluateJavascript(response, null) }
    }

    companion object {
        const val name = "getAppId"
        private var instance: GetAppIdHandler? = null
        /**
         * Lazily creates one shared instance; the second null check inside the lock stops two
         * threads that both saw null from each making one.
         */
        fun getInstance(): GetAppIdHandler =
            instance ?: synchronized(this) {
                instance ?: GetAppIdHandler().also { instance = it }
            }
    }
}
