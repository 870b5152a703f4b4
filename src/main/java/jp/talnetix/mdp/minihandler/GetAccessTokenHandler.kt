/*
 * Exposes an object to page JavaScript under the name requestGetAccessToken. When the page calls
 * postMessage, the token response held by DataManager is passed back by calling
 * window.responseGetAccessToken on the page.
 */
package jp.talnetix.mdp.minihandler

import android.webkit.JavascriptInterface
import android.webkit.WebView
import jp.talnetix.mdp.model.DataManager
import jp.talnetix.mdp.util.Log

/**
 * JavaScriptからのアクセストークン要求の受け口となる実装
 */
class GetAccessTokenHandler(private val webView: WebView) {

    enum class Name(val value: String) {
        RequestGetAccessToken("requestGetAccessToken"),
        ResponseGetAccessToken("responseGetAccessToken")
    }

    companion object {
        fun bind(webView: WebView) {
            Log.d()
            webView.addJavascriptInterface(
                GetAccessTokenHandler(webView),
                GetAccessTokenHandler.Name.RequestGetAccessToken.value
            )
        }
    }

    @JavascriptInterface
    fun postMessage(message:String) {
        // The message is only logged and does not change the reply.
        Log.d("message:$message")

        val responseGetAccessToken = DataManager.responseGetAccessToken

        // JavascriptInterface calls arrive off the WebView's thread, so the evaluation is posted
        // to it.
        webView.post {
            val s = "window.${Name.ResponseGetAccessToken.value}('$responseGetAccessToken')"
            webView.evaluateJavascript(s, null)
        }
    }
}
