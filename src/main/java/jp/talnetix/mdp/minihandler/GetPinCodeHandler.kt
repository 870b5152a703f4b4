/*
 * Replies to a getPinCode request with DataManager.pinCode under code, ignoring the request data.
 * The JSON is wrapped by MiniAppHandler.createResponse and evaluated in the WebView on its UI
 * thread.
 */
package jp.talnetix.mdp.minihandler

import android.webkit.WebView
import jp.talnetix.mdp.model.DataManager
import jp.talnetix.mdp.util.Log
import org.json.JSONObject

class GetPinCodeHandler : RequestHandler {
    enum class Keys(val raw: String) {
        CODE("code")
    }

    override fun execute(webView: WebView, data: JSONObject?, miniAppHandler: MiniAppHandler) {
        Log.d()
        val code = DataManager.pinCode
        val json = """{ "$name": { "${Keys.CODE.raw}":"$code"} }"""
        val result = MiniAppHandler.createResponse(json)
        // the response carries the PIN code, so only its length is logged
        Log.d("response: ${result.length} chars")
        webView.post {
            webView.evaluateJavascript(result, null)
        }
    }

    companion object {
        const val name = "getPinCode"
        private var instance: GetPinCodeHandler? = null
        /**
         * Returns the one cached handler, creating it under a lock on the companion object on the
         * first call.
         */
        fun getInstance(): GetPinCodeHandler = instance ?: synchronized(this) {
            instance ?: GetPinCodeHandler().also { instance = it }
        }
    }
}
