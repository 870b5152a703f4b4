/*
 * Handles getQrCodeForTM2657. execute starts the TM2657 QR scanner through miniAppHandler and
 * replies nothing. sendTM2657Data returns the scanned text under data, wrapped by
 * MiniAppHandler.createResponse and evaluated on the WebView's UI thread via post.
 */
package jp.talnetix.mdp.minihandler

import android.content.Context
import android.webkit.WebView
import jp.talnetix.mdp.util.Log
import org.json.JSONObject

class GetQrCodeForTM2657Handler : RequestHandler {
    enum class Keys(val raw: String) {
        DATA("data")
    }

    override fun execute(webView: WebView, data: JSONObject?, miniAppHandler: MiniAppHandler) {
        Log.d()
        miniAppHandler.startQrCodeScannerTM2657Activity()
    }

    fun sendTM2657Data(webView: WebView, data: String, context: Context) {
        Log.d()
        // JSONObject.quote keeps the JSON valid for any scanned text; for example, a line break
        // becomes \n.
        val json = """{ "$name": { "${Keys.DATA.raw}":${JSONObject.quote(data)}} }"""
        val result = MiniAppHandler.createResponse(json)
        Log.d("response: $result")
        webView.post {
            webView.evaluateJavascript(result, null)
        }
    }

    companion object {
        const val name = "getQrCodeForTM2657"
        private var instance: GetQrCodeForTM2657Handler? = null
        fun getInstance(): GetQrCodeForTM2657Handler = instance ?: synchronized(this) {
            instance ?: GetQrCodeForTM2657Handler().also { instance = it }
        }
    }
}
