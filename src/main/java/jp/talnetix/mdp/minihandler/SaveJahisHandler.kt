/*
 * Bridges a miniapp request to save a file. execute takes the file name and content strings from
 * the payload and asks MiniAppHandler to start document creation. sendResult is a separate call,
 * made on the shared instance, that reports an integer outcome back to the page. It does this by
 * running a saveJahis JSON message as JavaScript.
 */
package jp.talnetix.mdp.minihandler

import android.webkit.WebView

import jp.talnetix.mdp.util.Log

import org.json.JSONObject

/**
 * handler saveJahis
 */
class SaveJahisHandler: RequestHandler {

    enum class Keys(val value: String) {
        Data("data"),
        FileName("file_name"),
        Result("result")
    }

    override fun execute(webView: WebView, hash: Long?, data: JSONObject?, miniAppHandler: MiniAppHandler) {
        Log.d("hash: $hash")

        execute(webView, data, miniAppHandler)
    }

    override fun execute(webView: WebView, data: JSONObject?, miniAppHandler: MiniAppHandler) {
        Log.d()

        if (data == null) {
            Log.d("no data")
            return
        }

        // Both keys are required: a missing key makes JSONObject.get throw JSONException, and a
        // value that is not a string fails the cast.
        val fileName = data[Keys.FileName.value] as String
        val fileData = data[Keys.Data.value] as String

        Log.d("fileName: $fileName, fileData: $fileData")

        miniAppHandler.startCreateDocument(fileName, fileData)
    }

    fun sendResult(webView: WebView, result: Int) {
        Log.d("$result")

        // For result 1 this builds { "saveJahis": { "result":1 } }, which createResponse then
        // wraps.
        val message = "{ \"saveJahis\": { \"${Keys.Result.value}\":${result} } }"
        val response = MiniAppHandler.createResponse(message)

        Log.d("response: $response")

        // WebView methods must run on its UI thread, so the evaluation is posted rather than
        // called directly.
        webView.post {
            webView.evaluateJavascript(response, null)
        }
    }

    companion object {
        const val name = "saveJahis"

        private var instance: SaveJahisHandler? = null
        fun getInstance(): SaveJahisHandler  =
            instance ?: synchronized(this) {
                instance ?: SaveJahisHandler().also { instance = it }
            }
    }
}
