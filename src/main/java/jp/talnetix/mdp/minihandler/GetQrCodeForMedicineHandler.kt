/*
 * Handles getQrCodeForMedicine. execute opens the medicine QR scanner and returns nothing, and
 * sendMedicineData later answers with every scanned string in one response. Each string is
 * base64-encoded and becomes one object in a JSON array under the handler name.
 * MiniAppHandler.createResponse wraps that array before it runs in the WebView on its UI thread.
 */
package jp.talnetix.mdp.minihandler

import android.content.Context
import android.webkit.WebView
import jp.talnetix.mdp.extension.encodeBase64
import jp.talnetix.mdp.util.Log
import org.json.JSONObject

class GetQrCodeForMedicineHandler : RequestHandler {
    enum class Keys(val raw: String) {
        DATA("data")
    }

    override fun execute(webView: WebView, data: JSONObject?, miniAppHandler: MiniAppHandler) {
        Log.d()
        miniAppHandler.startQRCodeScannerMedicineActivity()
    }

    fun sendMedicineData(webView: WebView, dataList: Array<String>, context: Context) {
        Log.d()
        // Example: for ["A","B"] this builds { "getQrCodeForMedicine": [{ "data":"<A>"},{
        // "data":"<B>"}] } once the final comma is dropped. An empty list adds no comma and yields
        // an empty array.
        var json = """{ "$name": ["""
        for (data in dataList) {
            val base64 = data.encodeBase64()
            Log.d("base64: ${base64.length} $base64")
            json += """{ "${Keys.DATA.raw}":"$base64"},"""
        }
        // drop the trailing comma after the last entry
        if (json.endsWith(",")) {
            json = json.substring(0, json.length - 1)
        }
        json += "] }"
        val result = MiniAppHandler.createResponse(json)
        Log.d("response: $result")
        webView.post {
            webView.evaluateJavascript(result, null)
        }
    }

    companion object {
        const val name = "getQrCodeForMedicine"
        private var instance: GetQrCodeForMedicineHandler? = null
        fun getInstance(): GetQrCodeForMedicineHandler = instance ?: synchronized(this) {
            instance ?: GetQrCodeForMedicineHandler().also { instance = it }
        }
    }
}
