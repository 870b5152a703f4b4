/*
 * Replies to the getApplicationId request with the package name read from the shared MDPContext,
 * as {"getApplicationId":{"id":"<package>"}}. The text passes through
 * MiniAppHandler.createResponse and is evaluated in the WebView on its UI thread.
 */
package jp.talnetix.mdp.minihandler

import android.webkit.WebView

import jp.talnetix.mdp.util.Log
import jp.talnetix.mdp.util.MDPContext

import org.json.JSONObject

class GetApplicationIdHandler : RequestHandler {
    enum class Keys(val raw: String) {
        ID("id")
    }

    override fun execute(webView: WebView, data: JSONObject?, miniAppHandler: MiniAppHandler) {
        Log.d()

        val context = MDPContext.context
        // The context is nullable, so when MDPContext.context is null the string template writes
        // null, giving "id":"null" rather than failing.
        val applicationId = context?.packageName

        var json = "{ \"$name\": { \"${Keys.ID.raw}\":\"$applicationId\"} }"
        val response = MiniAppHandler.createResponse(json)
        Log.d("response: $response")
        webView.post { webView.evaluateJavascript(response, null) }
    }

    companion object {
        const val name = "getApplicationId"
        private var instance: GetApplicationIdHandler? = null
        fun getInstance(): GetApplicationIdHandler =
            instance ?: synchronized(this) {
                instance ?: GetApplicationIdHandler().also { instance = it }
            }
    }
}
