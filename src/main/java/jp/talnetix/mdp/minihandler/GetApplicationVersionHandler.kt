/*
 * Replies to the getApplicationVersion request with two parts: a native object built from the
 * app_name string resource and a fixed version, and a mini value taken from DataManager. Both are
 * spliced into one JSON text. That text is wrapped by MiniAppHandler.createResponse and evaluated
 * in the WebView.
 */
package jp.talnetix.mdp.minihandler

import android.webkit.WebView

import jp.talnetix.mdp.R
import jp.talnetix.mdp.model.DataManager
import jp.talnetix.mdp.util.Log
import jp.talnetix.mdp.util.MDPContext

import org.json.JSONObject

class GetApplicationVersionHandler: RequestHandler {
    enum class Keys(val raw: String) {
        Mini("mini"),
        Native("native")
    }

    enum class NativeKeys(val raw: String) {
        Name("name"),
        Version("version")
    }

    override fun execute(webView: WebView, data: JSONObject?, miniAppHandler: MiniAppHandler) {
        Log.d()

        val appName = MDPContext.getString(R.string.app_name)
        val version = "2.1.1"
        val native = "{ \"${NativeKeys.Name.raw}\": \"$appName\", " +
                "\"${NativeKeys.Version.raw}\": \"$version\" }"

        // miniAppVersion is inserted unquoted, so it must already be JSON text; an empty string
        // falls back to [] so the result stays parseable.
        val miniVersion = DataManager.miniAppVersion.ifEmpty { "[]" }

        // With no stored mini versions this yields
        // {"getApplicationVersion":{"native":{"name":"<app_name>","version":"2.1.1"},"mini":[]}}.
        var json = "{ \"$name\": { " +
                "\"${Keys.Native.raw}\": $native, " +
                "\"${Keys.Mini.raw}\": $miniVersion " +
                "} }"

        val response = MiniAppHandler.createResponse(json)
        Log.d("response: $response")
        webView.post { webView.evaluateJavascript(response, null) }
    }

    companion object {
        const val name = "getApplicationVersion"
        private var instance: GetApplicationVersionHandler? = null
        fun getInstance(): GetApplicationVersionHandler =
            instance ?: synchronized(this) {
                instance ?: GetApplicationVersionHandler().also { instance = it }
            }
    }
}
