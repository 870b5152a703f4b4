/*
 * Handles the displayRegistrationMethod request by asking the MiniAppHandler to start the
 * registration method screen. The request data is not read.
 */
package jp.talnetix.mdp.minihandler

import android.webkit.WebView
import jp.talnetix.mdp.util.Log
import org.json.JSONObject

/**
 * 登録方法画面の表示要求を処理するRequestHandler実装。
 */
class DisplayRegistrationMethodHandler : RequestHandler {

    companion object {
        const val name = "displayRegistrationMethod"

        private var cached: DisplayRegistrationMethodHandler? = null

        fun getInstance(): DisplayRegistrationMethodHandler {
                // This is the same lazy single instance as the other handlers. The lock is taken
                // only while cached is null, and the check is repeated inside it.
                if (null == cached) {
                    synchronized(this) {
                        if (null == cached) {
                            cached = DisplayRegistrationMethodHandler()
                        }
                    }
                }

                return cached!!
            }
    }

    override fun execute(webView: WebView, data: JSONObject?, miniAppHandler: MiniAppHandler) {
        Log.d()
        miniAppHandler.startRegistrationMethodActivity()
    }
}
