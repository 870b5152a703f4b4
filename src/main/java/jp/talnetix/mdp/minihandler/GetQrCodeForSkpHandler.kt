/*
 * Handles getQrCodeForSKP. execute opens the SKP QR scanner through miniAppHandler without
 * replying, and sendSKPData later posts the scanned text under data. The response is wrapped by
 * MiniAppHandler.createResponse and evaluated in the WebView after post moves the call to its UI
 * thread.
 */
package jp.talnetix.mdp.minihandler

import android.content.Context
import android.webkit.WebView
import jp.talnetix.mdp.util.Log
import org.json.JSONObject

class GetQrCodeForSkpHandler : RequestHandler {
    enum class Keys(val raw: String) {
        DATA("data")
    }

    override fun execute(webView: WebView, data: JSONObject?, miniAppHandler: MiniAppHandler) {
        Log.d()
        miniAppHandler.startQRCodeScannerSKPActivity()
    }

    fun sendSKPData(webView: WebView, data: String, context: Context) {
        Log.d()
        // The text is sent without base64 encoding; JSONObject.quote supplies the quotes and
        // escaping.
        val json = """{ "$name": { "${Keys.DATA.raw}":${JSONObject.quote(data)}} }"""
        val result = MiniAppHandler.createResponse(json)
        Log.d("response: $result")
        webView.post {
            webView.evaluateJavascript(result, null)
        }
    }

    companion object {
        const val name = "getQrCodeForSKP"
        private var instance: GetQrCodeForSkpHandler? = null
        fun getInstance(): GetQrCodeForSkpHandler = instance ?: synchronized(this) {
            instance ?: GetQrCodeForSkpHandler().also { instance = it }
        }
    }
}
