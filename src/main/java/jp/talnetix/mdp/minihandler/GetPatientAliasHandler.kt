/*
 * Answers a getPatientAlias request at once with the alias held in DataManager, ignoring the
 * request data. The JSON is wrapped by MiniAppHandler.createResponse and evaluated in the WebView
 * after post moves the call to its UI thread.
 */
package jp.talnetix.mdp.minihandler

import android.webkit.WebView
import jp.talnetix.mdp.model.DataManager
import jp.talnetix.mdp.util.Log
import org.json.JSONObject

class GetPatientAliasHandler : RequestHandler {
    enum class Name(val value: String) {
        PatientAlias("patient_alias")
    }

    override fun execute(webView: WebView, data: JSONObject?, miniAppHandler: MiniAppHandler) {
        Log.d()
        // JSONObject.quote adds the quotes and escaping, so an alias such as a"b still gives valid
        // JSON. A null alias is sent as "".
        val json = """{ "$name": { "${Name.PatientAlias.value}":${JSONObject.quote(DataManager.patientAlias ?: "")} } }"""
        val result = MiniAppHandler.createResponse(json)
        Log.d("response: $result")
        webView.post {
            webView.evaluateJavascript(result, null)
        }
    }

    companion object {
        const val name = "getPatientAlias"
        private var instance: GetPatientAliasHandler? = null
        fun getInstance(): GetPatientAliasHandler = instance ?: synchronized(this) {
            instance ?: GetPatientAliasHandler().also { instance = it }
        }
    }
}
