/*
 * Handles getQrCodeForFacility in two steps. execute only opens the facility QR scanner through
 * miniAppHandler and sends no reply. sendFacilityData later delivers the scanned text,
 * base64-encoded under data, wrapped by MiniAppHandler.createResponse and run as script on the
 * WebView's UI thread.
 */
package jp.talnetix.mdp.minihandler

import android.content.Context
import android.webkit.WebView
import jp.talnetix.mdp.extension.encodeBase64
import jp.talnetix.mdp.util.Log
import org.json.JSONObject

class GetQrCodeForFacilityHandler : RequestHandler {
    enum class Keys(val raw: String) {
        DATA("data")
    }

    override fun execute(webView: WebView, data: JSONObject?, miniAppHandler: MiniAppHandler) {
        Log.d()
        miniAppHandler.startQRCodeScannerFacilityActivity()
    }

    fun sendFacilityData(webView: WebView, data: String, context: Context) {
        Log.d()
        // Here the text travels as base64 inside plain quotes, whereas the SKP and TM2657 handlers
        // JSON-quote the raw text.
        val base64 = data.encodeBase64()
        Log.d("base64: ${base64.length} $base64")
        val json = """{ "$name": { "${Keys.DATA.raw}":"$base64"} }"""
        val result = MiniAppHandler.createResponse(json)
        Log.d("response: $result")
        webView.post {
            webView.evaluateJavascript(result, null)
        }
    }

    companion object {
        const val name = "getQrCodeForFacility"
        private var instance: GetQrCodeForFacilityHandler? = null
        fun getInstance(): GetQrCodeForFacilityHandler = instance ?: synchronized(this) {
            instance ?: GetQrCodeForFacilityHandler().also { instance = it }
        }
    }
}
